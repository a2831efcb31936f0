/*
 * Stand-in for com.google.android.vending.licensing.LicenseChecker of Google Play's licensing
 * library (LVL), which no registry serves. The licence server is absent: every check is refused,
 * whatever the key, policy or setting, and the refusal comes on a thread of its own, as a server's
 * answer would.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The reason given with each refusal: no licence server answered. */
    static final int REASON_NO_SERVER = 0;

    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                callback.dontAllow(REASON_NO_SERVER);
            }
        }, "LicenseChecker").start();
    }
}
