/*
 * Turns a NativeResponse into a JSON reply for the JavaScript side and also hands it to a callback
 * listener. The three-argument respond picks a listener, invokes it with the message, then returns
 * the same message serialized through ApiResult and the codec. The caller therefore gets the JSON
 * whichever listener ran. Listeners come from the bridge held by the session.
 */
package app.sms;

import app.account.ApiResult;
import app.webview.LoggerFactory;
import app.webview.SessionHolder;

/**
 * Sends a message over JavaScript via a callback.
 *
 */
public final class MessageSender {

    final OriginCore      core;
    final BridgeLogger    logger;
    final JsonCodec       jsonCodec;
    private final SessionHolder session;

    MessageSender(
              OriginCore    core
            , JsonCodec        jsonCodec
            , SessionHolder    session ) {
        this.core      = core;
        this.logger    = LoggerFactory.createLogger("Origin_RW");
        this.jsonCodec = jsonCodec;
        this.session   = session;
    }

    /**
     * Builds an inner-class listener bound to the session's bridge instance, so it needs a
     * non-null jsBridge.
     */
    final ResponseListener createListener ( String functionName, String callbackName ) {
        WebViewJsBridge jsBridge = this.session.jsBridge;
        return jsBridge.new JsCallbackListener ( functionName, callbackName );
    }

    final String respond(NativeResponse response) {
        ApiResult result = new ApiResult(response);
        return jsonCodec.toJson(result);
    }

    final String respond(String functionName, String callbackName, NativeResponse message) {
        ResponseListener jsCallback = null;
        if (callbackName == null) {
            logger.error("No callback name was passed for '"+functionName+"' - adding dummy handler");
            // Without a callback name there is no JavaScript function to call, so the result is
            // only logged as JSON.
            jsCallback = new ResponseListener() {
                @Override
                public final void onResult(NativeResponse result) {
                    logger.verbose("sendMessage callback: " + respond(result));
                }
            };
        }
        else {
            // convenience listener
            jsCallback = createListener ( functionName, callbackName );
        }
        if ( jsCallback == null ) {
            logger.warn("NULL callback passed to an internally synchronous call - should not be null");
        }
        else {
            jsCallback.onResult(message);
        }
        return respond(message);
    }
}
