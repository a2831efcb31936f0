package com.lansarix.api.notification;

/**
 * The type all Origin notification listeners share. The SDK hands each event to every listener registered
 * for the event's listener type; what a listener method answers does not change that.
 */
public interface OriginNotificationListener {
}
