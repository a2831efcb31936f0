package app.sms;

import android.webkit.JavascriptInterface;

import com.lansarix.api.telemetry.TelemetryEvent;

import app.account.ApiError;
import app.account.AppMode;
import app.account.ApplicationLoaderUrl;
import app.account.GameId;
import app.account.ProcessingError;
import app.account.ProviderMap;
import app.account.ServerEndpoint;
import app.webview.LoggerFactory;
import app.webview.SessionHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implements the native methods called from JavaScript through the bridge.
 */
public final class NativeBridge {
    private final MessageSender dispatcher;
    private final BridgeLogger logger;

    /**
     * @param core   The central core that we need.
     */
    NativeBridge(final OriginCore core) {
        this(new MessageSender(core, core.getJsonConverter(), new SessionHolder(core)), core.getLoggerFactory());
    }

    NativeBridge(final MessageSender sender, final LoggerFactory loggerFactory) {
        this.dispatcher = sender;
        this.logger = LoggerFactory.createLogger("NativeBridge");
    }

    /**
     * This is invoked from the web layer as the result of a JavaScript callback.
     *
     * @param callId the internal identifier.
     * @param json the JSON marshalled form of the callback.
     * @return The resultant response marshalled to a simple string.
     */
    @JavascriptInterface
    public String _callback(final String callId, final String json) {
        this.log("JS callback: " + callId + " :: " + json);
        final WebViewJsBridge bridge = this.dispatcher.core.getJsBridge();
        return bridge.handleCallbackResponse(callId, json);
    }

    /**
     * This is invoked from the web layer when a JavaScript call made with a callback throws.
     *
     * @param callId holds the  identifier.
     * @param json holds the exception type and its JSON form, separated by a colon.
     */
    @JavascriptInterface
    public String _exception(final String callId, final String json) {
        this.log("JS exception: " + callId + " :: " + json);
        final WebViewJsBridge bridge = this.dispatcher.core.getJsBridge();
        final ResponseCallback callback = bridge.takeCallback(callId);
        String response;
        // If we have no callback, we can tell the interface that it's dead in the water
        if(callback == null) {
            bridge.logger.debug("Unknown callbackid : " + callId);
            response = bridge.toJson(new ApiError("Invalid callback"));
        } else {
            // Split the exception type from its JSON data at the first colon (':')
            final int splitIndex = json.indexOf(':');
            final String exceptionTypeString = json.substring(0, splitIndex);
            final String jsonData = json.substring(splitIndex + 1);
            bridge.logger.error("JS EXCEPTION : callId=" + callId + "; exceptionType=" + exceptionTypeString + "; exceptionJson=" + jsonData);
            Object data = null;
            // Parse the type data - for us the only interesting thing is if it is null
            if("undefined".equals(exceptionTypeString)) {
                bridge.logger.info("'undefined' exception thrown from JS - parsing as null");
            } else {
                data = bridge.codec.parse(jsonData);
                bridge.logger.info("Exception caught from JS: data=" + data);
            }
            bridge.logger.verbose("about to make native callback (id '" + callId + "') for exception response: " + data);
            callback.handleError(data);
            response = bridge.toJson(null);
        }
        return response;
    }

    /**
     * Starts an authentication with the given provider.
     *
     * @param callbackId  required callback id
     * @param redirectUrl redirect url
     * @param provider    the provider from which to attempt authentication
     * @return the JSON response
     */
    @JavascriptInterface
    public String authenticate(final String callbackId, final String redirectUrl, final String provider) {
        this.logger.debug("authenticate('" + callbackId + "','" + redirectUrl + "','" + provider + "')");
        final ResponseListener listener = this.dispatcher.createListener("authenticate", callbackId);
        this.dispatcher.core.authenticate(listener, provider, redirectUrl);
        return this.dispatcher.respond(null);
    }

    @JavascriptInterface
    public String getApplicationLoaderUrl(final String callbackId) {
        final String loaderUrl = this.dispatcher.core.getApplicationLoaderUrl();
        final ApplicationLoaderUrl responseData = new ApplicationLoaderUrl(loaderUrl);
        return this.dispatcher.respond("getApplicationLoaderUrl", callbackId, responseData);
    }

    @JavascriptInterface
    public String getAuthorisedProviders(final String callbackId) {
        final Map<String, NativeResponse> authData = this.dispatcher.core.getAuthorisedProviders();
        final ProviderMap responseData = new ProviderMap(authData);
        return this.dispatcher.respond("getAuthorisedProviders", callbackId, responseData);
    }

    /**
     * @param callbackId required callback identifier
     * @return the JSON response
     */
    @JavascriptInterface
    public String getContacts(final String callbackId) {
        final NativeResponse responseData = this.dispatcher.core.lookupContacts();
        return this.dispatcher.respond("getContacts", callbackId, responseData);
    }

    @JavascriptInterface
    public String getDeviceInfo(final String callbackId) {
        final NativeResponse responseData = this.dispatcher.core.createSessionResult();
        return this.dispatcher.respond("getDeviceInfo", callbackId, responseData);
    }

    @JavascriptInterface
    public String getGameId(final String callbackId) {
        final String gameId = this.dispatcher.core.getApplicationId();
        final GameId responseData = new GameId(gameId);
        return this.dispatcher.respond("getGameId", callbackId, responseData);
    }

    @JavascriptInterface
    public String getOriginAppMode(final String callbackId) {
        final String mode = this.dispatcher.core.getModeString();
        final AppMode data = new AppMode(mode);
        return this.dispatcher.respond("getOriginAppMode", callbackId, data);
    }

    @JavascriptInterface
    public String getServerEndpointUrl(final String callbackId) {
        final String result = this.dispatcher.core.getServerEndpointUrl();
        return this.dispatcher.respond("getServerEndpointUrl", callbackId, new ServerEndpoint(result));
    }

    @JavascriptInterface
    public String launchAppStore(final String callbackId, final String url) {
        final NativeResponse data = this.dispatcher.core.launchAppStoreUrl(url);
        return this.dispatcher.respond("launchAppStore", callbackId, data);
    }

    /**
     * @param callbackId required callback id
     * @param url        the URL to open
     * @return the JSON response
     */
    @JavascriptInterface
    public String launchBrowser(final String callbackId, final String url) {
        final NativeResponse data = this.dispatcher.core.openBrowser(url);
        return this.dispatcher.respond("launchBrowser", callbackId, data);
    }

    /**
     * @param callbackId required callback id
     * @param params     the parameters to be passed into the called game
     * @param url        the game's url
     * @return the JSON response
     */
    @JavascriptInterface
    public String launchGame(final String callbackId, final String params[], final String url) {
        final NativeResponse data = this.dispatcher.core.launchGameOrFallback(params, url);
        return this.dispatcher.respond("launchGame", callbackId, data);
    }

    /**
     * Log a message at info level.
     *
     * @param loggableMessage the message to log
     * @return a fixed success status as JSON
     */
    @JavascriptInterface
    public String log(final String loggableMessage) {
        this.logger.info(loggableMessage);
        return "{\"status\":\"success\"}";
    }

    /**
     * Passes a notification event and its settings to the core.
     *
     * @param callbackId required callback identifier
     * @param event      the event type
     * @param settings   the event settings
     */
    @JavascriptInterface
    public String notify(final String callbackId, final String event, final String settings) {
        log("notification: " + event + " :: " + settings);
        this.dispatcher.core.notifyEvent(event, settings);
        return this.dispatcher.respond("notify", callbackId, null);
    }

    @JavascriptInterface
    public String sendMessage(final String callbackId, final String message, final String recipient, final String pathway, final String subject) {
        final ResponseListener listener = this.dispatcher.createListener("sendMessage", callbackId);
        this.dispatcher.core.sendMessage(listener, pathway, recipient, subject, message);
        return this.dispatcher.respond(null);
    }

    @JavascriptInterface
    public String sendTelemetry(final String callbackId, final String data) {
        final List<TelemetryEvent> events = Arrays.asList(dispatcher.jsonCodec.fromJson(data, TelemetryEvent[].class));
        return this.dispatcher.respond("sendTelemetry", callbackId, dispatcher.core.sendTelemetry(events));
    }

    @JavascriptInterface
    public String setOriginAppMode(final String callbackId, final String mode) {
        final NativeResponse data = this.dispatcher.core.setAppMode(mode);
        return this.dispatcher.respond("setOriginAppMode", callbackId, data);
    }

    /**
     * Applies the login state sent from JavaScript and reports any validation failures.
     *
     * @param callbackId a required identifier
     * @param json       the login state as JSON
     * @return a {@link String} response to indicate success or failure
     */
    @JavascriptInterface
    public String storeLoginState(final String callbackId, final String json) {
        this.log("storeLoginState: received " + (json != null ? json.length() : 0) + " chars");
        final CredentialCache.ErrorCollector validationResult = this.dispatcher.core.authoriseLogin(json);
        final NativeResponse data = validationResult == null || validationResult.noErrors() ? null : new ProcessingError(validationResult);
        return this.dispatcher.respond("storeLoginState", callbackId, data);
    }
}
