/*
 * Presents a list of notification listener entries as a single entry, forwarding executeOnce and
 * remove to each entry in list order.
 */
package app.sms;

import com.lansarix.api.notification.OriginNotificationListenerEntry;

import java.util.List;

final class NotificationListenerGroup implements OriginNotificationListenerEntry
{
	@SuppressWarnings({"hiding","synthetic-access"})
    private List<OriginNotificationListenerEntry> listeners;

    @SuppressWarnings("synthetic-access")
    NotificationListenerGroup(final List<OriginNotificationListenerEntry> listeners)
    {
        // The list is held by reference, not copied, so later changes made by the caller are seen
        // by both forwarding methods.
        this.listeners = listeners;
    }

    @SuppressWarnings({"synthetic-access"})
    @Override
    public final void executeOnce()
    {
        for(final OriginNotificationListenerEntry listener : this.listeners)
        {
            listener.executeOnce();
        }
    }

    @SuppressWarnings({"synthetic-access"})
    @Override
    public final void remove()
    {
        for(final OriginNotificationListenerEntry listener : this.listeners)
        {
            listener.remove();
        }
    }
}
