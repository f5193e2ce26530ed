// Stand-in for the Play Licensing library's (LVL) AESObfuscator. The licence server stand-in never grants a
// licence, so no policy ever stores anything to hide; this only carries the app's salt and ids.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    /**
     * Ignores its arguments; LVL's derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
