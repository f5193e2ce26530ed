// Stand-in for the Play Licensing library's (LVL) Base64: standard Base64 with padding and no line breaks, handed
// on to Android's own encoder.
package com.google.android.vending.licensing.util;

public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
