/*
 * Opens a WhatsApp link, preferring the WhatsApp app when it resolves the intent.
 */
package co.evrato.showstores.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class SocialNetworksHelper {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * Opens a WhatsApp share link (whatsapp:// or https://api.whatsapp.com/...) in WhatsApp, or,
     * without it, in whatever app opens the link.
     */
    public static void sendWhatsapp(Context context, String url) {
        // Pinning the package sends the intent straight to WhatsApp, skipping other handlers.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(WHATSAPP_PACKAGE);
        // When WhatsApp does not resolve, the package is cleared so that any handler of the link
        // may open it.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        try {
            // If nothing handles the link, the exception is logged instead of thrown.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("SocialNetworksHelper", "no app opens " + url);
        }
    }
}
