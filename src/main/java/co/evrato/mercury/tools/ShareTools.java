/*
 * Opens the system share chooser for plain text, optionally with a subject.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.Intent;

public class ShareTools {

    public static void share(Activity activity, String text) {
        // A null subject sets no subject extra and gives the chooser a null title.
        share(activity, null, text);
    }

    /**
     * The system's share sheet for a text (and subject, where the target app takes one).
     */
    public static void share(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The subject also serves as the chooser's title.
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
