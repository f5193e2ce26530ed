/*
 * Writes debug lines only when logging is switched on and the tag is enabled, prefixing each with
 * the time of day and the tag before passing it to an optional callback and to standard output.
 */
package uk.co.evrato.enmasse.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class ELog {

    public static List<String> enabledTags = new ArrayList<>();

    public interface Callback {
        void onLogged(String msg);
    }

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static Callback callback;

    public static boolean enabled;

    public static void d(String tag, String msg) {
        // Nothing is logged until enableTags has run, since enabled starts false and enabledTags
        // starts empty.
        if (enabled && enabledTags.contains(tag)) {
            String logString = timeFormat.format(new Date()) + " " + tag + " " + msg;
            if (callback != null) {
                callback.onLogged(logString);
            }
            System.out.println(logString);
        }
    }

    public static void enableTags(String[] tags) {
        enabled = true;
        // Replaces the whole tag list rather than adding to it.
        enabledTags = Arrays.asList(tags);
    }

    public static void registerCallback(Callback cb) {
        callback = cb;
    }
}
