/*
 * Stores secret strings as encrypted text in a private SharedPreferences file, using the same
 * SecureCipher as SecureFileTools; init must run first to set the prefs and cipher that both
 * methods share.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Like {@link PrefsTools}, for secrets: values are stored encrypted. The Application hands it its
 * context once at start.
 */
public class SecurePrefsTools {

    private static final String PREFS_NAME = "mercury_secure_prefs";

    private static SharedPreferences prefs;
    private static SecureCipher cipher;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cipher = SecureCipher.get(context);
    }

    /**
     * "" when the key is absent (or unreadable).
     */
    public static String readString(String key) {
        String sealed = prefs.getString(key, null);
        // A null from decrypt is treated like an absent key.
        String value = sealed != null ? cipher.decrypt(sealed) : null;
        return value != null ? value : "";
    }

    public static void writeString(String key, String value) {
        // Later reads in this process see the value at once, while apply writes it to disk in the
        // background; null is stored as the encrypted "".
        prefs.edit().putString(key, cipher.encrypt(value != null ? value : "")).apply();
    }
}
