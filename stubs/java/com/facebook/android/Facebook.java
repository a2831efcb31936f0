/*
 * Stand-in for com.facebook.android.Facebook, the class of the Facebook Android SDK (sign-in service and its
 * dialogs) that the app uses through app.sms.FacebookBridge. The SDK is not part of this project and no Facebook
 * service is reachable, so this plain stand-in has only the members FacebookBridge calls. Every sign-in and every
 * dialog is answered as cancelled by the user; only a test's own call to setAnswerer gives another answer.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Facebook {

    /** Activity code for authorize that asks for the sign-in dialog instead of the Facebook app. */
    public static final int FORCE_DIALOG_AUTH = -1;

    /** Receives the answer to a sign-in or dialog. */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onCancel();
    }

    /**
     * Gives the answer in place of the Facebook user and service: the values of a completed sign-in ("oauth":
     * access_token, expires_in in seconds, 0 for never) or dialog, null when the user cancels; a thrown
     * FacebookError is answered as that error.
     */
    public interface Answerer {
        Bundle answer(String action, Bundle parameters);
    }

    private static Answerer answerer;

    /** For tests only: sets who answers; null restores the default answer (cancelled by the user). */
    public static void setAnswerer(Answerer newAnswerer) {
        answerer = newAnswerer;
    }

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Hands the request to the answerer; answers the listener unless the request completed, whose values it returns. */
    private static Bundle ask(String action, Bundle parameters, DialogListener listener) {
        Answerer current = answerer;
        Bundle values;
        try {
            values = current == null ? null : current.answer(action, parameters);
        } catch (FacebookError e) {
            listener.onFacebookError(e);
            return null;
        }
        if (values == null) {
            listener.onCancel();
        }
        return values;
    }

    /**
     * Signs the user in. There is no Facebook app to hand the sign-in to here, so every activity code takes the
     * sign-in dialog, answered at once.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        Bundle parameters = new Bundle();
        parameters.putString("client_id", appId);
        parameters.putString("scope", TextUtils.join(",", permissions));
        Bundle values = ask("oauth", parameters, listener);
        if (values != null) {
            setAccessToken(values.getString("access_token"));
            String expiresIn = values.getString("expires_in");
            long seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn);
            setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
            listener.onComplete(values);
        }
    }

    /** Completes a sign-in handed to another activity; authorize never hands one over here, so none is pending. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Shows the dialog for the action (such as "apprequests"), sent with the session's access token if any. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Bundle sent = new Bundle(parameters);
        if (accessToken != null) {
            sent.putString("access_token", accessToken);
        }
        Bundle values = ask(action, sent, listener);
        if (values != null) {
            listener.onComplete(values);
        }
    }

    /** Ends the session. */
    public void logout(Context context) {
        accessToken = null;
        accessExpires = 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** @return when the access token expires (milliseconds since the epoch), 0 for never */
    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
