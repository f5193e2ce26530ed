/*
 * Small string and logging helpers: a blank check, printing that turns V8 objects into their JSON,
 * and debug logging cut into pieces of at most LOG_CHUNK characters.
 */
package com.sybenor.android.sdk.utils;

import android.util.Log;

import com.eclipsesource.v8.V8Object;
import com.sybenor.android.sdk.js.JsWrapper;

public class GenUtils {

    /** Logcat cuts longer lines. */
    public static final int LOG_CHUNK = 4000;

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Script objects are printed as their JSON. */
    public static String print(Object o) {
        if (o instanceof V8Object) {
            return String.valueOf(JsWrapper.convert((V8Object) o));
        }
        return String.valueOf(o);
    }

    public static void printChunked(String tag, String msg) {
        // For example, a 9000-character message is logged as pieces of 4000, 4000 and 1000
        // characters; an empty message logs nothing.
        for (int i = 0; i < msg.length(); i += LOG_CHUNK) {
            Log.d(tag, msg.substring(i, Math.min(msg.length(), i + LOG_CHUNK)));
        }
    }
}
