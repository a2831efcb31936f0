package com.lansarix.api.notification;

/**
 * A listener registration.
 */
public interface OriginNotificationListenerEntry {
	/** Makes the registration one-shot: it is removed after the next event it receives. */
	void executeOnce();

	/** Removes the registration. */
	void remove();
}
