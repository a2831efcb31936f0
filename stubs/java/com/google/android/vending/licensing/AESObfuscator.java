/*
 * Stand-in for com.google.android.vending.licensing.AESObfuscator of Google Play's licensing
 * library (LVL), which no registry serves. The real one encrypts the server answers a policy
 * stores; with the licence server absent there is never an answer to encrypt, so it keeps nothing.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
