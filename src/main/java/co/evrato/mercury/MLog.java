/*
 * Static wrappers that write debug and error lines to the Android log.
 */
package co.evrato.mercury;

import android.util.Log;

/**
 * The app's logger: debug and error lines to the Android log under the caller's tag.
 */
public class MLog {

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text null.
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
