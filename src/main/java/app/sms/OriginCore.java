package app.sms;

import app.account.ApiError;
import app.account.AuthenticateData;
import app.account.Contact;
import app.account.ContactList;
import app.account.DeviceInfo;
import app.account.Profile;
import app.account.StorageData;
import app.account.StorageMap;
import app.account.TypedAuthenticateData;
import app.webview.ChromeClient;
import app.webview.ConnectivityReceiverFactory;
import app.webview.LoggerFactory;
import app.webview.PageClient;
import app.webview.WebViewHost;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansarix.api.ActivityCallbacks;
import com.lansarix.api.OriginConfiguration;
import com.lansarix.api.ViewMode;
import com.lansarix.api.notification.OriginInitialisationListener;
import com.lansarix.api.notification.OriginNotificationListener;
import com.lansarix.api.notification.OriginNotificationListenerEntry;
import com.lansarix.api.notification.OriginStatusUpdateListener;
import com.lansarix.api.notification.OriginViewChangeListener;
import com.lansarix.api.telemetry.TelemetryEvent;
import com.lansarix.api.telemetry.TelemetryListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OriginCore implements OriginInitialisationListener {

    static final View.OnTouchListener touchListener = new FocusOnTouchListener();

    private final FrameLayout logoLayer;
    private final FrameLayout stripLayer;
    private final FrameLayout expandedLayer;

    private final LoggerFactory loggerFactory;
    private final ConnectivityReceiverFactory connectivityFactory;
    private final BridgeLogger log;
    private final JsonCodec jsonConverter;
    final NotificationHub notificationHub;
    private final CredentialCache loginManager;
    private final SmsCentre smsSender;

    private final AtomicBoolean initialised;
    private final Queue<Runnable> pendingActions;
    final Activity activity;
    final WebView webView;
    private final WebViewJsBridge jsBridge;

    private List<Map<String, String>> cachedFriends;

    ViewMode viewMode;

    private final ResponseCallback<Object> objectCallback;
    private final ResponseCallback<Profile[]> friendsCallback;

    final OriginConfiguration configuration;
    private FacebookBridge facebookBridge;
    private TelemetryListener telemetryListener;

    private BroadcastReceiver receiver;

    public OriginCore(Activity activity, OriginConfiguration config, WebViewHost webViewHost, LoggerFactory loggerFactory, ConnectivityReceiverFactory connectivityReceiverFactory) {
        initialised = new AtomicBoolean(false);
        viewMode = ViewMode.HIDDEN;
        pendingActions = new ConcurrentLinkedQueue<Runnable>();

        objectCallback = new NoOpCallback(Object.class);
        friendsCallback = new FriendsCallback();

        this.configuration = new OriginConfiguration(config);

        this.activity = activity;

        logoLayer = WebViewHost.createLayout(activity);
        stripLayer = WebViewHost.createLayout(activity);
        expandedLayer = WebViewHost.createLayout(activity);

        ChromeClient chromeClient = new ChromeClient(webViewHost);
        PageClient pageClient = new PageClient();
        WebView webView = new WebView(activity);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(chromeClient);
        webView.setNetworkAvailable(webViewHost.isNetworkAvailable(activity));
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        String appCachePath = activity.getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(1);
        webView.setWebViewClient(pageClient);
        this.webView = webView;

        this.jsonConverter = new JsonCodec();
        this.loggerFactory = loggerFactory;
        this.log = LoggerFactory.createLogger("OriginLibrary");
        this.notificationHub = new NotificationHub(this, jsonConverter);
        this.loginManager = new PersistentLoginStore(this);

        notificationHub.register(OriginInitialisationListener.class, this).executeOnce();

        this.connectivityFactory = connectivityReceiverFactory;
        this.receiver = connectivityReceiverFactory.register(activity, webView);
        this.jsBridge = new WebViewJsBridge(this, webView);

        webView.addJavascriptInterface(new NativeBridge(this), "nativeBridge");
        // Start loading bootstrap code in web view
        webView.loadUrl(config.getBootstrapUrl());
        smsSender = new SmsCentre(activity);
    }

    private static List<String> queryColumn(ContentResolver resolver, String contactId, Uri contentUri, String columnForId, String columnToReturn) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = resolver.query(contentUri, null, columnForId + " = ?", new String[]{ contactId }, null);
        int columnIndex = cursor.getColumnIndex(columnToReturn);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(columnIndex));
        }
        cursor.close();
        return values;
    }

    private void attachView(final ViewMode targetMode, final boolean notifyJs) {
        if (viewMode == targetMode) {
            log.debug("already attached onto '" + viewMode.prettyName + "' view");
            return;
        } else if (targetMode == null) {
            throw new NullPointerException("NULL is not a valid view to attach to");
        }
        log.verbose("attached view onto '" + targetMode.prettyName + "' view from '" + viewMode.prettyName + "' view");
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewMode != ViewMode.HIDDEN) {
                    FrameLayout parent = layoutFor(viewMode);
                    ImageView discStripBgImageView = null;
                    if (viewMode == ViewMode.DISCOVERY_STRIP) {
                        if (configuration.isCreationOfDiscoveryStripImageOnTransitionDesired()) {
                            // Leave a darkened screenshot of the discovery strip in place of the web view
                            parent.setDrawingCacheEnabled(true);
                            Bitmap discStripBgBitmap = Bitmap.createBitmap(parent.getDrawingCache());
                            parent.setDrawingCacheEnabled(false);

                            Canvas backgroundCanvas = new Canvas(discStripBgBitmap);
                            float alpha = 0.6f;
                            backgroundCanvas.drawARGB((int)(alpha * 256f), 0, 0, 0);

                            discStripBgImageView = new ImageView(activity);
                            discStripBgImageView.setImageBitmap(discStripBgBitmap);
                        }
                    }
                    parent.removeView(webView);

                    if (discStripBgImageView != null) {
                        parent.addView(discStripBgImageView);
                    }
                    viewMode = ViewMode.HIDDEN;
                }
                if (targetMode != ViewMode.HIDDEN) {
                    FrameLayout newParent = layoutFor(targetMode);
                    if (targetMode == ViewMode.DISCOVERY_STRIP) {
                        // Clear any screenshot left behind by an earlier transition
                        newParent.removeAllViews();
                    }
                    newParent.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                    webView.requestFocus(View.FOCUS_DOWN);

                    webView.setOnTouchListener(touchListener);
                }
                viewMode = targetMode;
                if (notifyJs) {
                    notificationHub.notifyEvent("VIEW_CHANGE_STARTING", "{\"target_mode\":\"" + targetMode.modeString + "\"}");
                }
            }
        });
    }

    private FrameLayout layoutFor(ViewMode mode) {
        FrameLayout layout = null;
        if (mode == null) {
            log.debug("Null is not a vaid view");
        } else {
            switch (mode) {
                case LOGO:
                    layout = logoLayer;
                    break;
                case DISCOVERY_STRIP:
                    layout = stripLayer;
                    break;
                case EXPANDED:
                    layout = expandedLayer;
                    break;
                default:
                    log.debug("Could not get view for '" + mode + "'");
            }
        }
        return layout;
    }

    private boolean launchGame(String identifier) {
        // Start app
        boolean success;
        if (identifier == null) {
            log.warn("ignoring null launch game request entry");
            success = false;
        } else {
            log.info("Attempting to launch: '" + identifier + "'");
            String[] parts = identifier.split("/");
            if (parts[0].length() == 0) {
                log.warn("Empty application identifier ('') ignored !");
                success = false;
            } else {
                String pkg = parts[0];
                String cls;
                if (parts.length > 1) {
                    cls = parts[1];
                } else {
                    cls = null;
                }
                if (parts.length > 2) {
                    List<String> extra = Arrays.asList(parts).subList(2, parts.length);
                    log.info("Ignoring extra data passed in application identifier: " + extra);
                }
                PackageManager pm = activity.getPackageManager();
                Intent intent;
                if (cls == null) {
                    intent = pm.getLaunchIntentForPackage(pkg);
                } else {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(pkg, pkg + cls));
                }
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                        success = true;
                    } catch (Exception e) {
                        log.error("Could not launch Application", e);
                        success = false;
                    }
                } else {
                    success = false;
                }
            }
        }
        return success;
    }

    private void requireInitialised(String sourceMethod) {
        if (!initialised.get()) {
            throw new IllegalStateException("Call to '" + sourceMethod + "' before fully initialised");
        }
    }

    /**
     * Gets the cached list of friends, requesting a refresh if none has been loaded yet - must only be called once
     * {@link OriginInitialisationListener#originInitialisationSuccessful()} has been called.
     *
     * @return the cached list of friends ({@code null} until a list has been loaded)
     *
     * @throws IllegalStateException if called prior to the library being initialised
     */
    public final List<Map<String, String>> getCachedFriendsList() {
        requireInitialised("getCachedFriendsList");

        if (cachedFriends == null) {
            fetchFriends();
        }
        return cachedFriends;
    }

    /**
     * Force the friends list to be refreshed in the background
     */
    public final void fetchFriends() {
        jsBridge.invokeJs(friendsCallback, "O.Public.User.Friends.get");
    }

    /**
     * Determines if the library has been fully initialised - usually determined by {@link OriginInitialisationListener#originInitialisationSuccessful()}
     * being called.
     *
     * @return if the library has been successfully initialised
     */
    public final boolean isInitialised() {
        return initialised.get();
    }

    /**
     * Handles launching an 'App Store' url by passing it on to the browser.
     *
     * @param url the app store url to launch
     *
     * @return the response for operation (either an {@link ApiError} or {@code null}).
     */
    final NativeResponse launchAppStoreUrl(String url) {
        log.debug("Passing app store url '" + url + "' straight to launchBrowser");
        return openBrowser(url);
    }

    final NativeResponse sendTelemetry(List<TelemetryEvent> telemetryEntries) {
        ApiError result;
        if (telemetryListener == null) {
            result = null;
        } else {
            String newTime = DateUtils.formatCompact(System.currentTimeMillis());
            for (TelemetryEvent entry : telemetryEntries) {
                String time = entry.getTimestamp();
                if (time == null) {
                    entry.setTimestamp(newTime);
                }
            }
            try {
                telemetryListener.sendTelemetry(telemetryEntries);
                result = null;
            } catch (Exception e) {
                String msg = "Exception: " + e.getClass().getName() + " :: " + e.getMessage();
                result = new ApiError(msg);
            }
        }
        return result;
    }

    /**
     * Tries to start a game for each of the entries in applications in turn, failing that it will attempt to open the fallback url.
     * An ApiError is returned if that fails or no fallback url is given.
     *
     * @param applications the list of applications to launch
     * @param fallbackUrl the fallback url to open
     *
     * @return the response for operation (either an {@link ApiError} or {@code null}).
     */
    final NativeResponse launchGameOrFallback(String[] applications, String fallbackUrl) {
        NativeResponse result = null;
        for (String app : applications) {
            if (launchGame(app)) {
                // Short circuit on getting it right
                return result;
            }
        }
        if (fallbackUrl != null) {
            result = launchAppStoreUrl(fallbackUrl);
        } else {
            result = new ApiError("Could not launch game; no app store fallback url given !");
        }
        return result;
    }

    /**
     * Gets the Android view for the specified {@link ViewMode} - returning {@code null} if the view mode has no
     * layout.
     *
     * @param mode the mode to get the view for
     *
     * @return the layout for the mode, or {@code null} if there is none
     */
    public final View getView(ViewMode mode) {
        return layoutFor(mode);
    }

    /**
     * Requests the callbacks needed for control of the SDK's core Lifecycle - these are the Android equivalents of Pause,
     * Resume etc...
     *
     * @return the {@link ActivityCallbacks} to modify behaviour of the lifecycle
     */
    public final ActivityCallbacks getActivityCallbacks() {
        return new ActivityCallbackAdapter();
    }

    /**
     * Registers a callback to listen for notifications of the specified type.  This is an extension point and
     * is not meant for use by 3rd party developers unless they know exactly what they are doing !
     *
     * @param listener the generic listener which should have it's implemented callbacks registered for received events
     *
     * @return the {@link OriginNotificationListenerEntry} containing the registered callbacks.
     */
    public final OriginNotificationListenerEntry addNotificationListener(OriginNotificationListener listener) {
        NotificationHub hub = getNotificationHub();
        List<OriginNotificationListenerEntry> entries = new ArrayList<OriginNotificationListenerEntry>();
        if (listener instanceof OriginInitialisationListener) {
            entries.add(hub.register(OriginInitialisationListener.class, (OriginInitialisationListener)listener));
        }
        if (listener instanceof OriginViewChangeListener) {
            entries.add(hub.register(OriginViewChangeListener.class, (OriginViewChangeListener)listener));
        }
        if (listener instanceof OriginStatusUpdateListener) {
            entries.add(hub.register(OriginStatusUpdateListener.class, (OriginStatusUpdateListener)listener));
        }
        return new NotificationListenerGroup(entries);
    }

    /**
     * Register a typed callback to listen for notifications of the specified event type.  This is an extension point and
     * is not meant for use by 3rd party developers unless they know exactly what they are doing !
     *
     * @param cls the type of callback to receive
     * @param listener the listener to register for callbacks related to the typed callback
     * @param <T> the listener type to callback on when an event of the supplied type is received
     *
     * @return the {@link OriginNotificationListenerEntry} for the callback.
     */
    public final <T extends OriginNotificationListener> OriginNotificationListenerEntry addNotificationListener(Class<T> cls, T listener) {
        return getNotificationHub().register(cls, listener);
    }

    /**
     * Handles the 'activity result' for the activity - passing it on to the Facebook bridge if there is one.
     *
     * @param requestCode the activity result request code
     * @param resultCode the activity result result code
     * @param data the activity result data
     */
    final void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.verbose("onActivityResult(" + requestCode + ", " + resultCode + ")");
        FacebookBridge facebookBridge = getFacebookBridge();
        if (facebookBridge != null) {
            facebookBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Performs authentication of the type specified by {@code authType}.
     *
     * @param callback the response listener to handle the authentication result.
     * @param authType the type of authentication to perform, generally either {@code facebook} or {@code origin}.
     * @param redirectUrl the page the web app goes on to after authenticating.
     */
    final void authenticate(ResponseListener callback, String authType, String redirectUrl) {
        final ApiError error;
        if ("facebook".equalsIgnoreCase(authType)) {
            FacebookBridge facebookBridge = getFacebookBridge();
            if (facebookBridge != null) {
                ResponseListener loginCallback = new LoginCallback(authType, callback);
                facebookBridge.login(loginCallback, configuration.getForceFacebookLegacyLogin(), redirectUrl);
                // Short circuit return
                return;
            } else {
                String msg;
                if (!configuration.isFacebookLoginEnabled()) {
                    msg = "facebook not enabled in configuration";
                } else {
                    msg = "facebook failed to initialise";
                }
                log.warn("authenticate(): received request for Facebook which could not be fulfilled - " + msg);
                error = new ApiError("Could not authenticate using Facebook - " + msg);
            }
        } else if ("origin".equalsIgnoreCase(authType)) {
            error = new ApiError("Unsupported authentication type: '" + authType + "'");
            log.warn("authenticate(): Not currently supported - authenticate type: '" + authType + "'");
        } else {
            error = new ApiError("Unsupported authentication type: '" + authType + "'");
            log.warn("authenticate(): Unknown authenticate type: '" + authType + "'");
        }
        callback.onResult(error);
    }

    /**
     * Sends a message using {@code pathway}, prepopulated with the {@code recipient}, {@code subject} and {@code body} values.
     *
     * @param callback the callback to process the result of the messaging request
     * @param pathway the route that the message should use (such as {@code email}, {@code sms} or {@code fb.install}).
     * @param recipient the user to receive the message
     * @param subject the subject to prepopulate into the message
     * @param message the message body to prepopulated in the message
     */
    final void sendMessage(final ResponseListener callback, String pathway, String recipient, String subject, String message) {
        log.info("Attempting to send '" + pathway + "' to '" + recipient + "'");
        if (recipient == null) {
            callback.onResult(new ApiError("A recipient must be supplied"));
        } else if (message == null) {
            callback.onResult(new ApiError("A message must be supplied"));
        } else if ("email".equalsIgnoreCase(pathway)) {
            if (subject == null) {
                callback.onResult(new ApiError("A subject must be supplied"));
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);

                try {
                    activity.startActivityForResult(Intent.createChooser(intent, "Send mail using:"), 6678);
                    callback.onResult(null);
                } catch (ActivityNotFoundException e) {
                    String msg = "No email clients: " + e.getMessage();
                    Log.wtf(log.tag, msg);
                    callback.onResult(new ApiError(msg));
                }
            }
        } else if ("sms".equalsIgnoreCase(pathway)) {
            if (subject != null) {
                log.debug("Ignoring subject on SMS: '" + subject + "'");
            }
            SmsCentre.SmsMessage sms = new SmsCentre.SmsMessage(recipient, message) {
                @Override
                public void onSent() {
                    // Success
                    callback.onResult(null);
                }

                private void sendFailure(String msg) {
                    callback.onResult(new ApiError(msg));
                }

                @Override
                public void onSendError(int rc) {
                    sendFailure("Unknown SMS Failure (rc=" + rc + ")");
                }

                @Override
                public void onGenericFailure() {
                    sendFailure("SMS General Send Failure");
                }

                @Override
                public void onNoService() {
                    sendFailure("Could not send SMS due to no signal");
                }

                @Override
                public void onRadioOff() {
                    sendFailure("Could not send SMS - 'radio' is off");
                }
            };
            smsSender.send(sms);
        } else if ("fb.install".equalsIgnoreCase(pathway)) {
            FacebookBridge bridge = getFacebookBridge();
            if (bridge != null) {
                bridge.sendInstallInvite(callback, subject, message, recipient);
            } else {
                log.error("Cannot perform '" + pathway + "' - facebook not enabled");
                callback.onResult(new ApiError("Cannot handle type '" + pathway + "' due lack of Facebook"));
            }
        } else {
            log.error("Unknown message type: '" + pathway + "'");
            callback.onResult(new ApiError("Unknown messaging type '" + pathway + "'"));
        }
    }

    /**
     * Sets the telemetry listener - the listener to receive the gathered telemetry events.
     *
     * @param telemetryListener the telemetry listener to use to receive gathered metrics from the internal processes
     */
    public final void setTelemetryListener(TelemetryListener telemetryListener) {
        log.debug("Changing telemetry listener to " + telemetryListener);
        this.telemetryListener = telemetryListener;
    }

    /**
     * Post a runnable to be run once the Origin library has been initialised.
     */
    final void postWhenInitialised(Runnable action) {
        pendingActions.add(action);
        // Initialisation may have drained the queue since the caller's check: then run it here.
        if (initialised.get() && pendingActions.remove(action)) {
            postToUiThread(action);
        }
    }

    /**
     * Notifies the SDK using one of the Notification tags listed in {@link NotificationHub.Event}.
     *
     * @param notifyTag the notification tag to notify the JS.
     * @param payload the payload for the notification.
     */
    final void notifyEvent(String notifyTag, String payload) {
        notificationHub.notifyEvent(notifyTag, payload);
    }

    /**
     * Handles a change of the activity window's focus.
     *
     * @param hasFocus indicates if the <em>activity</em> view has focus (not the WebView)
     */
    final void onWindowFocusChanged(boolean hasFocus) {
        log.verbose("onWindowFocusChanged(" + hasFocus + ")");
        jsBridge.invokeJs(objectCallback, "O.Public.UI.Focus.changed", hasFocus);
    }

    final NativeResponse openBrowser(String url) {
        final Intent intent;
        try {
            final Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return new ApiError("URL passed ('" + url + "') is not a valid browser URL");
            }
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } catch (Exception e) {
            return new ApiError("URL passed ('" + url + "') is invalid: " + e.getMessage());
        }
        NativeResponse result;
        try {
            activity.startActivity(intent);
            result = null;
        } catch (ActivityNotFoundException nfe) {
            log.error("Bad URL: " + url, nfe);
            result = new ApiError("Could not open browser for URL passed ('" + url + "'): " + nfe.getMessage());
        }
        return result;
    }

    /**
     * Gets the Origin registered application id.
     *
     * @return the application id.
     */
    public final String getApplicationIdValue() {
        return configuration.getApplicationId();
    }

    /**
     * Sets the Origin library to display the specified view mode (this will be queued up until the library has been
     * fully initialised).
     *
     * @param targetMode the target view mode for the view to now be in
     */
    public final void showView(final ViewMode targetMode) {
        if (!initialised.get()) {
            log.verbose("Deferring execution of showView: " + targetMode);
            postWhenInitialised(new Runnable() {
                @Override
                public void run() {
                    showView(targetMode);
                }
            });
        } else {
            attachView(targetMode, false);
            jsBridge.invokeJs(objectCallback, "O.Public.Mode.set", targetMode.modeString);
        }
    }

    final void postToUiThread(Runnable action) {
        activity.runOnUiThread(action);
    }

    /**
     * Logs user out or removes their details entirely based on whether {@code logout} is {@code true} or {@code false}
     * respectively.
     *
     * @param logout {@code true} to apply a 'logout' update to every provider, {@code false} to apply a 'delete' update
     */
    public final void logoutOrDelete(boolean logout) {
        final String action;
        if (logout) {
            action = "logout";
        } else {
            action = "delete";
        }
        if (loginManager != null) {
            StorageMap map = new StorageMap();
            List<String> providers = new ArrayList<String>(loginManager.getTypes());
            for (String type : providers) {
                StorageData data = new StorageData(action);
                map.put(type, data);
            }
            loginManager.applyUpdates(map);
            if (getFacebookBridge() != null) {
                facebookBridge.reset();
            }
        }
    }

    /**
     * Sets the app mode to the mode with the textual representation received.
     *
     * @param viewMode the view mode to set (as the textual representation).
     */
    final NativeResponse setAppMode(String viewMode) {
        log.debug("Set app mode = '" + viewMode + "' from '" + this.viewMode + "'");
        final NativeResponse result;
        final ViewMode mode = ViewMode.lookup(viewMode);
        if (mode == null) {
            log.warn("setOriginAppMode: Unsupported / Unknown mode: '" + viewMode + "'");
            result = new ApiError("setOriginAppMode does not support '" + viewMode + "'");
        } else {
            attachView(mode, true);
            result = null;
        }
        return result;
    }

    /**
     * Gets a **copy** of the configuration for the Origin SDK.
     *
     * @return the current configuration for the SDK
     */
    final OriginConfiguration getConfiguration() {
        return new OriginConfiguration(configuration);
    }

    final CredentialCache.ErrorCollector authoriseLogin(String rawLoginData) {
        StorageMap request = jsonConverter.fromJson(rawLoginData, StorageMap.class);
        CredentialCache.ErrorCollector response = loginManager.applyUpdates(request);
        Map<String, String> successes = Collections.unmodifiableMap(response.successes);
        if (!successes.isEmpty()) {
            notificationHub.notifyEvent("LOGIN_STATE_CHANGED", jsonConverter.toJson(successes));
        }
        return response.noErrors() ? null: response;
    }

    /**
     * Gets the activity that the library is registered with.
     *
     * @return the activity that the library is registered with
     */
    final Activity getActivity() {
        return activity;
    }

    /**
     * This gets the 'Display' associated with the SDK's activity.
     *
     * @return the 'Display' associated with the activity.
     */
    @SuppressWarnings("deprecation")
    public final Display getDisplay() {
        return activity.getWindowManager().getDefaultDisplay();
    }

    /**
     * Sets the language to use to the specified language code.
     *
     * @param language the language to change to
     */
    public final void setLanguage(String language) {
        log.verbose("request to change langauge: " + language);
        jsBridge.invokeJs(objectCallback, "O.Public.Language.set", language);
    }

    final FacebookBridge getFacebookBridge() {
        FacebookBridge bridge = facebookBridge;
        if (bridge == null) {
            if (configuration.isFacebookLoginEnabled()) {
                if (DateUtils.isClassPresent("com.facebook.android.Facebook")) {
                    facebookBridge = new FacebookBridge(this);
                    facebookBridge.reset();
                    bridge = facebookBridge;
                } else {
                    log.error("Could not create Facebook bridge as no Facebook library found !");
                    bridge = null;
                }
            } else {
                bridge = null;
            }
            facebookBridge = bridge;
        }
        return facebookBridge;
    }

    /**
     * Displays the expanded page of the Origin library - changing view if needed and updating the expanded page.
     *
     * @param path the expanded path
     */
    public final void showExpandedPage(final String path) {
        if (!initialised.get()) {
            log.verbose("Deferring execution of showExpandedPage: " + path);
            postWhenInitialised(new Runnable() {
                @Override
                public void run() {
                    showExpandedPage(path);
                }
            });
        } else {
            if (this.viewMode != ViewMode.EXPANDED) {
                showView(ViewMode.EXPANDED);
            }
            jsBridge.invokeJs(objectCallback, "O.Public.Route.set", path);
        }
    }

    /**
     * The WebView underlying all the Origin SDK operations.
     *
     * @return the WebView underlying the SDK
     */
    public final WebView getWebView() {
        return webView;
    }

    /**
     * This gets the Web View Javascript Bridge for the SDK's webview.
     *
     * @return the Javascript Bridge attached to the SDK view
     */
    public final WebViewJsBridge getJsBridge() {
        return jsBridge;
    }

    final JsonCodec getJsonConverter() {
        return jsonConverter;
    }

    final LoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    final CredentialCache getLoginManager() {
        return loginManager;
    }

    final NotificationHub getNotificationHub() {
        return notificationHub;
    }

    final void onCreate() {
        log.verbose("onCreate()");
    }

    /**
     * Called when the activity restarts - re-registers the connectivity receiver and resumes the SMS sender.
     */
    final void onRestart() {
        log.verbose("onRestart()");
        if (receiver != null) {
            receiver = connectivityFactory.register(activity, webView);
        }
        if (smsSender != null) {
            smsSender.onRestart();
        }
    }

    final void onPause() {
        log.verbose("onPause()");
    }

    @Override
    public final boolean originInitialisationSuccessful() {
        log.info("INITIALISATION EVENT RECEIVED - SUCCESSFUL");
        if (!initialised.get()) {
            initialised.set(true);
            Runnable action;
            while ((action = pendingActions.poll()) != null) {
                postToUiThread(action);
            }
        }
        return false;
    }

    @Override
    public final boolean originInitialisationFailure() {
        log.info("INITIALISATION EVENT RECEIVED - FAILURE");
        return false;
    }

    /**
     * Called when the activity stops - unregisters the connectivity receiver and stops the SMS sender.
     */
    final void onStop() {
        log.verbose("onStop()");
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        if (smsSender != null) {
            smsSender.onStop();
        }
    }

    /**
     * Handles when the native 'back' button has been pressed on Android.
     *
     * @return {@code false} if the expanded view passed the press on to the JS, {@code true} otherwise.
     */
    final boolean onBackPressed() {
        boolean result;
        if (viewMode == ViewMode.EXPANDED) {
            jsBridge.invokeJs(objectCallback, "O.Public.UI.Back.pressed");
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    final Map<String, NativeResponse> getAuthorisedProviders() {
        Map<String, NativeResponse> result = new LinkedHashMap<String, NativeResponse>();
        List<String> providers = new ArrayList<String>(loginManager.getTypes());
        for (String provider : providers) {
            AuthenticateData data = loginManager.getCachedData(provider);
            result.put(provider, new TypedAuthenticateData(provider, data));
            if (data == null) {
                log.debug("getAuthorisedProviders: '" + provider + "' provider enabled - not logged in");
            } else {
                log.debug("getAuthorisedProviders: '" + provider + "' provider enabled and logged in");
            }
        }
        log.debug("getAuthorisedProviders: origin provider disabled");
        return result;
    }

    final String getApplicationId() {
        return configuration.getApplicationId();
    }

    final NativeResponse lookupContacts() {
        ContentResolver contentResolver = activity.getContentResolver();

        final List<Contact> contacts;
        Cursor cursor;
        try {
            cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        } catch (SecurityException se) {
            log.error("Could not lookup contacts", se);
            return new ApiError("Could not lookup contacts due to exception: " + se.getMessage());
        }
        int idColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int nameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

        contacts = new ArrayList<Contact>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(idColumnIndex);
            String name = cursor.getString(nameColumnIndex);

            List<String> emails = queryColumn(contentResolver, id, Email.CONTENT_URI, Email.CONTACT_ID, Email.DATA);
            List<String> phones = queryColumn(contentResolver, id, Phone.CONTENT_URI, Phone.CONTACT_ID, Phone.DATA);

            log.debug("CONTACT: '" + name + "' - " + emails + " " + phones);
            Contact contact = new Contact(name, emails, phones);
            contacts.add(contact);
        }
        cursor.close();
        return new ContactList(contacts);
    }

    @Override
    public final String toString() {
        return "<Origin Core>";
    }

    final NativeResponse createSessionResult() {
        return new DeviceInfo(this);
    }

    final class LoginCallback implements ResponseListener {

        private OriginCore core;
        private ResponseListener listener;
        private String provider;

        LoginCallback(String authType, ResponseListener responseListener) {
            core = OriginCore.this;
            provider = authType;
            listener = responseListener;
        }

        @Override
        public void onResult(NativeResponse response) {
            // Successful response
            if (!(response instanceof ApiError)) {
                Map<String, String> updates = Collections.singletonMap(provider, "update");
                core.getNotificationHub().notifyEvent("LOGIN_STATE_CHANGED", core.getJsonConverter().toJson(updates));
            }
            listener.onResult(response);
        }
    }

    final class FriendsCallback extends ResponseCallback<Profile[]> {

        private OriginCore core;

        FriendsCallback() {
            super(Profile[].class);
            core = OriginCore.this;
        }

        private static void putIfNotNull(Map<String, String> map, String key, String value) {
            if (value != null) {
                map.put(key, value);
            }
        }

        @Override
        public NativeResponse handleResult(Profile[] friends) {
            List<Map<String, String>> flatFriends = new ArrayList<Map<String, String>>();
            if (friends != null) {
                for (Profile profile : friends) {
                    Map<String, String> flatFriend = new HashMap<String, String>();
                    flatFriend.put("type", profile.type);
                    flatFriend.put("id", profile.id);
                    flatFriend.put("name", profile.name);
                    putIfNotNull(flatFriend, "firstName", profile.firstName);
                    putIfNotNull(flatFriend, "lastName", profile.lastName);
                    putIfNotNull(flatFriend, "avatarURL", profile.avatarURL);
                    flatFriends.add(Collections.unmodifiableMap(flatFriend));
                }
            }
            core.cachedFriends = Collections.unmodifiableList(flatFriends);
            core.notifyEvent(NotificationHub.Event.FRIEND_LIST_UPDATE.name(), "{}");
            return null;
        }

        @Override
        public void handleError(Object errorObj) {
            core.log.error("Failed to load friends due to thrown JS exception: " + errorObj);
        }
    }


    final String getModeString() {
        return viewMode.modeString;
    }

    final String getApplicationLoaderUrl() {
        return configuration.getApplicationLoaderUrl();
    }

    final String getServerEndpointUrl() {
        return configuration.getServerEndpointUrl();
    }

    public final ViewMode getViewMode() {
        return viewMode;
    }

    public final Map<String, Map<String,String>> getLoginDetails() {
        requireInitialised("getLoginDetails");
        return loginManager.toMap();
    }

    final class ActivityCallbackAdapter implements ActivityCallbacks {

        private OriginCore core;
        private BridgeLogger log;

        ActivityCallbackAdapter() {
            core = OriginCore.this;
        }

        private BridgeLogger getLog() {
            if (log == null) {
                log = LoggerFactory.createLogger("Origin_AC");
            }
            return log;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            core.onCreate();
        }

        @Override
        public void onStart() {
            getLog().debug("onStart");
        }

        @Override
        public void onRestart() {
            core.onRestart();
        }

        @Override
        public void onSaveInstanceState(Bundle state) {
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
        }

        @Override
        public void onPause() {
            core.onPause();
        }

        @Override
        public void onResume() {
            getLog().debug("onResume");
        }

        @Override
        public void onStop() {
            core.onStop();
        }

        @Override
        public void onDestroy() {
            getLog().debug("onDestroy");
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            core.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            core.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public boolean onBackPressed() {
            return core.onBackPressed();
        }
    }

}
