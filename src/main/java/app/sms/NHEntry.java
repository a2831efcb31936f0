/*
 * Ties one listener to the NotificationHub and listener type it was registered under, letting the
 * caller mark it one-shot or unregister it.
 */
package app.sms;

import com.lansarix.api.notification.OriginNotificationListener;
import com.lansarix.api.notification.OriginNotificationListenerEntry;

/**
 * One listener registered with a {@link NotificationHub} under a listener type.
 */
final class NHEntry<T extends OriginNotificationListener> implements OriginNotificationListenerEntry {

    private final NotificationHub hub;
    final Class<T> type;
    final T listener;
    volatile boolean once;

    NHEntry(NotificationHub hub, Class<T> type, T listener) {
        this.hub = hub;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void executeOnce() {
        // NotificationHub.notifyEvent checks this flag on each matching event, removing the entry
        // before it delivers, so the listener still receives that event and no later ones.
        once = true;
    }

    @Override
    public void remove() {
        hub.unregister(this);
    }
}
