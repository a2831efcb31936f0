package app.sms;

import app.webview.LoggerFactory;

import com.lansarix.api.ViewMode;
import com.lansarix.api.notification.OriginInitialisationListener;
import com.lansarix.api.notification.OriginNotificationListener;
import com.lansarix.api.notification.OriginStatusUpdateListener;
import com.lansarix.api.notification.OriginViewChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands notification events (from the web app through {@code nativeBridge.notify}, or from the core) to the
 * listeners registered for each event's listener type, in the order they registered.
 */
final class NotificationHub {

    /**
     * The notification tags, each with the listener type it goes to and the payload it reads.
     */
    enum Event {
        /** No payload. */
        INITIALISATION_SUCCESSFUL(OriginInitialisationListener.class) {
            @Override
            void deliver(OriginNotificationListener listener, Map<?, ?> payload) {
                ((OriginInitialisationListener)listener).originInitialisationSuccessful();
            }
        },
        /** No payload. */
        INITIALISATION_FAILURE(OriginInitialisationListener.class) {
            @Override
            void deliver(OriginNotificationListener listener, Map<?, ?> payload) {
                ((OriginInitialisationListener)listener).originInitialisationFailure();
            }
        },
        /** {@code {"target_mode":"expanded"}} */
        VIEW_CHANGE_STARTING(OriginViewChangeListener.class) {
            @Override
            void deliver(OriginNotificationListener listener, Map<?, ?> payload) {
                String mode = (String)payload.get("target_mode");
                ((OriginViewChangeListener)listener).originViewChangeStarted(ViewMode.lookup(mode), mode);
            }
        },
        /** {@code {"target_mode":"expanded"}} */
        VIEW_CHANGE_FINISHED(OriginViewChangeListener.class) {
            @Override
            void deliver(OriginNotificationListener listener, Map<?, ?> payload) {
                String mode = (String)payload.get("target_mode");
                ((OriginViewChangeListener)listener).originViewChangeFinished(ViewMode.lookup(mode), mode);
            }
        },
        /** {@code {"facebook":"update", ...}}: each changed provider type with its change */
        LOGIN_STATE_CHANGED(OriginStatusUpdateListener.class) {
            @Override
            void deliver(OriginNotificationListener listener, Map<?, ?> payload) {
                List<String> types = new ArrayList<String>();
                for (Object type : payload.keySet()) {
                    types.add((String)type);
                }
                ((OriginStatusUpdateListener)listener).originLoginStateChanged(types);
            }
        },
        /** No payload. */
        FRIEND_LIST_UPDATE(OriginStatusUpdateListener.class) {
            @Override
            void deliver(OriginNotificationListener listener, Map<?, ?> payload) {
                ((OriginStatusUpdateListener)listener).originFriendListUpdate();
            }
        },
        /** {@code {"language":"fr","success":true}} */
        LANGUAGE_CHANGED(OriginStatusUpdateListener.class) {
            @Override
            void deliver(OriginNotificationListener listener, Map<?, ?> payload) {
                ((OriginStatusUpdateListener)listener).originLanguageChanged((String)payload.get("language"), Boolean.TRUE.equals(payload.get("success")));
            }
        };

        final Class<? extends OriginNotificationListener> listenerType;

        Event(Class<? extends OriginNotificationListener> listenerType) {
            this.listenerType = listenerType;
        }

        abstract void deliver(OriginNotificationListener listener, Map<?, ?> payload);
    }

    private final BridgeLogger log;
    private final JsonCodec codec;
    private final List<NHEntry<?>> entries;

    /**
     * @param core the core whose events this hub hands on
     * @param codec reads the events' JSON payloads
     */
    NotificationHub(OriginCore core, JsonCodec codec) {
        this.log = LoggerFactory.createLogger("Origin_NH");
        this.codec = codec;
        this.entries = new CopyOnWriteArrayList<NHEntry<?>>();
    }

    final <T extends OriginNotificationListener> NHEntry<T> register(Class<T> type, T listener) {
        NHEntry<T> entry = new NHEntry<T>(this, type, listener);
        entries.add(entry);
        return entry;
    }

    final void unregister(NHEntry<?> entry) {
        entries.remove(entry);
    }

    /**
     * Hands the event named by {@code tag} (one of {@link Event}) to every listener registered for its type; unknown
     * tags are logged and dropped.
     *
     * @param tag the event name
     * @param payload the event's JSON payload (may be null when the event reads none)
     */
    final void notifyEvent(String tag, String payload) {
        Event event;
        try {
            event = Event.valueOf(tag);
        } catch (RuntimeException e) {
            log.warn("Dropping unknown notification '" + tag + "' :: " + payload);
            return;
        }
        Object parsed = payload == null ? null : codec.parse(payload);
        Map<?, ?> data = parsed instanceof Map ? (Map<?, ?>)parsed : Collections.emptyMap();
        log.debug("Notification " + event + " :: " + data);
        for (NHEntry<?> entry : entries) {
            if (entry.type == event.listenerType) {
                if (entry.once) {
                    entry.remove();
                }
                event.deliver(entry.listener, data);
            }
        }
    }
}
