/*
 * Stand-in for com.google.android.vending.licensing.APKExpansionPolicy of Google Play's licensing
 * library (LVL), which no registry serves. The licence server is absent, so no answer ever comes to
 * be stored in the policy, and no stored answer can make a check pass.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    /** Clears the stored answers: the stand-in never stores one, so there is nothing to clear. */
    public void resetPolicy() {
    }
}
