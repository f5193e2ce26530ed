/*
 * Converts dp to whole pixels through DeviceTools.
 */
package co.evrato.showstores.util;

import co.evrato.mercury.tools.DeviceTools;

public class DisplayUtils {

    /**
     * dp to whole pixels at the screen's density.
     */
    public static int dpToPx(float dp) {
        // Math.round rounds half up, so 1.5 px becomes 2.
        return Math.round(DeviceTools.dpToPx(dp));
    }
}
