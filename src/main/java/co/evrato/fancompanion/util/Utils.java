/*
 * Converts an HTML string to a Spanned, choosing the Html.fromHtml overload that suits the
 * device's API level.
 */
package co.evrato.fancompanion.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class Utils {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(final String html) {
        // On API 24 and up, legacy mode gives the same output as the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            return Html.fromHtml(html);
        }
    }

}
