/*
 * Shows short toasts, and skips a null context or an empty or null message.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class PopupTools {

    /**
     * A short toast; nothing for an empty message.
     */
    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
