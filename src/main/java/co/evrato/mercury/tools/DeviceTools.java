/*
 * Static helpers for dp conversion, the full screen size and Android version checks; none of them
 * keeps any state.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Screen sizes and the device's Android version.
 */
public class DeviceTools {

    /**
     * dp to pixels at the screen's density.
     */
    public static float dpToPx(float dp) {
        // Uses the system resources' display metrics, so no Context is needed; at density 2.0, 16
        // dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The real size of the whole screen.
     */
    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes the system bars, unlike getMetrics.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * Before Lollipop.
     */
    public static boolean isOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static int API19() {
        // The KITKAT version code, for comparing with Build.VERSION.SDK_INT.
        return Build.VERSION_CODES.KITKAT;
    }
}
