package com.lansarix.api.notification;

/**
 * Told when the Origin web app has finished initialising.
 */
public interface OriginInitialisationListener extends OriginNotificationListener {
	boolean originInitialisationSuccessful();
	boolean originInitialisationFailure();
}
