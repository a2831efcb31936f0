/*
 * Stand-in for com.facebook.android.FacebookError of the Facebook Android SDK: the error a sign-in or dialog of the
 * stand-in Facebook class answers with (see Facebook.java). Only what app.sms.FacebookBridge uses.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
