package app.sms;

/**
 * Marker interface for data beans that can be handed to a {@link ResponseListener} and returned to JavaScript.
 */
public interface NativeResponse {
}
