package app.sms;

import app.account.ApiError;
import app.account.AuthenticateData;
import app.account.ProcessingError;
import app.account.StorageData;
import app.account.StorageMap;
import app.webview.LoggerFactory;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.Date;

/**
 * Signs the user in to Facebook and sends app requests through the Facebook SDK, keeping the Facebook credentials
 * in the core's login store under {@code facebook}.
 */
final class FacebookBridge {

    private static final String TYPE = "facebook";
    /** Request code of a sign-in handed to the Facebook app; its result comes back through onActivityResult. */
    private static final int AUTHORIZE_REQUEST_CODE = 0xFB;
    private static final String[] PERMISSIONS = {};

    private final OriginCore core;
    private final BridgeLogger log;
    private Facebook facebook;

    FacebookBridge(OriginCore core) {
        this.core = core;
        this.log = LoggerFactory.createLogger("Origin_FB");
    }

    /**
     * Answers a failed or cancelled sign-in or dialog with an {@link ApiError}.
     */
    private abstract class Answer implements Facebook.DialogListener {

        final ResponseListener listener;
        private final String action;

        Answer(ResponseListener listener, String action) {
            this.listener = listener;
            this.action = action;
        }

        @Override
        public void onFacebookError(FacebookError e) {
            log.warn(action + " failed: " + e.getMessage());
            listener.onResult(new ApiError("Facebook " + action + " failed: " + e.getMessage()));
        }

        @Override
        public void onCancel() {
            log.info(action + " cancelled");
            listener.onResult(new ApiError("Facebook " + action + " cancelled by the user"));
        }
    }

    /**
     * Starts a new Facebook session, signed in with the stored Facebook credentials if there are any.
     */
    final void reset() {
        Facebook fb = new Facebook(core.configuration.getFacebookApplicationId());
        AuthenticateData stored = core.getLoginManager().getCachedData(TYPE);
        if (stored != null && stored.accessToken != null) {
            fb.setAccessToken(stored.accessToken);
            Date expiry = DateUtils.parseDateTime(stored.expiryDate);
            fb.setAccessExpires(expiry == null ? 0 : expiry.getTime());
        }
        facebook = fb;
    }

    /**
     * Ends the Facebook session.
     */
    final void logout() {
        facebook.logout(core.getActivity());
    }

    /**
     * Signs the user in to Facebook, storing the credentials under {@code facebook} and answering the listener with
     * them, or with an {@link ApiError} when the sign-in fails or is cancelled.
     *
     * @param listener receives the result
     * @param forceLegacyLogin {@code true} to sign in through the dialog rather than the Facebook app
     * @param redirectUrl the page the web app goes on to (only logged)
     */
    final void login(final ResponseListener listener, boolean forceLegacyLogin, String redirectUrl) {
        log.debug("login(legacy=" + forceLegacyLogin + ", redirect='" + redirectUrl + "')");
        final int activityCode = forceLegacyLogin ? Facebook.FORCE_DIALOG_AUTH : AUTHORIZE_REQUEST_CODE;
        core.postToUiThread(new Runnable() {
            @Override
            public void run() {
                facebook.authorize(core.getActivity(), PERMISSIONS, activityCode, new Answer(listener, "login") {
                    @Override
                    public void onComplete(Bundle values) {
                        listener.onResult(storeSession());
                    }
                });
            }
        });
    }

    /**
     * Stores the credentials of the signed-in session under {@code facebook}.
     *
     * @return the stored credentials, or the {@link ProcessingError} of the login store
     */
    private NativeResponse storeSession() {
        StorageData data = new StorageData("store");
        data.accessToken = facebook.getAccessToken();
        long expires = facebook.getAccessExpires();
        data.expiryDate = expires == 0 ? null : DateUtils.formatIso8601(expires);
        StorageMap update = new StorageMap();
        update.put(TYPE, data);
        CredentialCache store = core.getLoginManager();
        CredentialCache.ErrorCollector result = store.applyUpdates(update);
        return result.noErrors() ? store.getCachedData(TYPE) : new ProcessingError(result);
    }

    /**
     * Sends a Facebook app request inviting the recipient to install the app; answers null when sent, an
     * {@link ApiError} otherwise.
     */
    final void sendInstallInvite(final ResponseListener listener, String subject, String message, String recipient) {
        final Bundle params = new Bundle();
        params.putString("to", recipient);
        params.putString("title", subject);
        params.putString("message", message);
        core.postToUiThread(new Runnable() {
            @Override
            public void run() {
                facebook.dialog(core.getActivity(), "apprequests", params, new Answer(listener, "app request") {
                    @Override
                    public void onComplete(Bundle values) {
                        listener.onResult(null);
                    }
                });
            }
        });
    }

    /**
     * Passes an activity result to the Facebook SDK, which completes a sign-in handed to the Facebook app.
     */
    final void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
}
