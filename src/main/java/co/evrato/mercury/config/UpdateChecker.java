/*
 * Decides whether the running version is below a required minimum or a recommended version by
 * comparing dotted versions as number sequences. checkForUpdate tests the minimum first, then the
 * recommended version, and each test calls compare, which reads every dot-separated part through
 * number.
 */
package co.evrato.mercury.config;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares the app's version with the minimum and the recommended versions from the settings.
 */
public class UpdateChecker {

    public enum UpdateStatus {
        /** Older than the minimum: the app must not go on. */
        MUST_UPDATE,
        /** Older than the recommended version. */
        SHOULD_UPDATE,
        UP_TO_DATE
    }

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * Versions are compared number by number ("1.10" is newer than "1.9", "2.4" equals "2.4.0");
     * an empty minimum or recommended version asks for nothing.
     */
    public static UpdateStatus checkForUpdate(String current, String min, String recommended) {
        // The minimum is checked first, so "1.2" against minimum "1.3" and recommended "2.0" gives
        // MUST_UPDATE, not SHOULD_UPDATE.
        if (!TextUtils.isEmpty(min) && compare(current, min) < 0) {
            return UpdateStatus.MUST_UPDATE;
        }
        if (!TextUtils.isEmpty(recommended) && compare(current, recommended) < 0) {
            return UpdateStatus.SHOULD_UPDATE;
        }
        return UpdateStatus.UP_TO_DATE;
    }

    static int compare(String a, String b) {
        String[] partsA = a.trim().split("\\.");
        String[] partsB = b.trim().split("\\.");
        // Missing parts on the shorter side count as 0, the first pair that differs decides the
        // sign, and 0 comes back only when every pair matches.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            long numberA = i < partsA.length ? number(partsA[i]) : 0;
            long numberB = i < partsB.length ? number(partsB[i]) : 0;
            if (numberA != numberB) {
                return numberA < numberB ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        Matcher matcher = NUMBER.matcher(part);
        // Only the first run of digits in a part counts, so "3-beta" reads as 3 and "rc" as 0; a
        // digit run beyond the long range makes parseLong throw NumberFormatException.
        return matcher.find() ? Long.parseLong(matcher.group()) : 0;
    }
}
