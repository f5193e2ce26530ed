/*
 * Gives static read and write calls on one private SharedPreferences file. init must run before
 * any other call, since every method uses the static prefs field, which is null until then. Writes
 * use apply, so later reads see them at once while the disk write happens later. Missing keys read
 * as an empty string, false, 0 or an empty set.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide SharedPreferences behind static calls; the Application hands it its context once at start.
 */
public class PrefsTools {

    private static final String PREFS_NAME = "mercury_prefs";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is what gets used, so the static field never holds on to an
        // activity passed in.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is absent.
     */
    public static String readString(String key) {
        return prefs.getString(key, "");
    }

    public static void writeString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean readBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void writeBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static int readInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void writeInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static long readLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public static void writeLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * A mutable copy: callers add or remove and then write the set back.
     */
    public static Set<String> readSet(String key) {
        // The stored set is copied because the set SharedPreferences returns must not be changed
        // in place.
        return new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
    }

    public static void writeSet(String key, Set<String> value) {
        // The copy keeps later changes to the caller's set from reaching what was stored.
        prefs.edit().putStringSet(key, new HashSet<>(value)).apply();
    }
}
