/*
 * Checks that a string looks like an email address.
 */
package co.evrato.mercury.tools;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationTools {

    public static boolean isValidEmail(String email) {
        // isEmpty catches null first; the platform pattern must match the whole string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
