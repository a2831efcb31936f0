/*
 * Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback of Google Play's
 * licensing library (LVL), which no registry serves: how LicenseChecker gives its answer.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
