/*
 * Sizes dialogs and side panels from the display metrics or from dimension resources, so the
 * results differ between phone and tablet layouts. Also gives dialog titles a red gradient style.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.ShaderTools;

public class GlobalHelper {

    /**
     * On tablets the width comes from a fixed dimension. On phones it is 87% of the screen width,
     * truncated, so 1080px gives 939px. The current window height is kept, and the transparent
     * background leaves only the dialog's own layout visible.
     */
    public static void fixDialogWidth(Context context, AlertDialog dialog) {
        int width;
        if (RMApplication.isTablet) {
            width = context.getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
        } else {
            width = (int) (DeviceTools.getDeviceMetrics(context).widthPixels * 0.87);
        }
        dialog.getWindow().setLayout(width, dialog.getWindow().getAttributes().height);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (RMApplication.isTablet) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // On tablets the dialog moves horizontally by half the tab image width, added to any x
            // offset it already has.
            params.x += context.getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width) / 2;
            dialog.getWindow().setAttributes(params);
        }
    }

    public static int getPhoneMoreMenuHeight(Activity activity, int itemsCount) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A fixed share of the screen height plus 30dp per item: a 2200px-tall screen with three
        // items gives 500px plus three times 30dp in pixels.
        return (int) (displayMetrics.heightPixels / 4.4 + itemsCount * DeviceTools.dpToPx(30f));
    }

    public static int getTabletLeftPanelWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Multiplying before dividing keeps integer precision: a 2048px-wide screen gives 8192 /
        // 11 = 744.
        return displayMetrics.widthPixels * 4 / 11;
    }

    public static boolean isTablet(Context context) {
        // Reads the configuration-dependent resource flag instead of the RMApplication.isTablet
        // field that fixDialogWidth checks.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static void stylizeDialogTitle(Context context, TextView textView) {
        int red1 = ContextCompat.getColor(context, R.color.gradient_red_start);
        int red2 = ContextCompat.getColor(context, R.color.gradient_red_end);
        ShaderTools.applyGradientShader(textView, red1, red2);
        // The shadow uses the gradient's end colour with an 18-unit blur radius and a 1,1 offset.
        textView.setShadowLayer(18, 1, 1, red2);
    }
}
