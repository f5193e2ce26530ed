/*
 * Turns an ImageView's drawing grey through a colour filter, leaving the bitmap itself unchanged.
 */
package co.evrato.mercury.tools;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class BitmapTools {

    /**
     * Shows the image in greys.
     */
    public static void makeImageBlackWhite(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 keeps each pixel's brightness and drops its colour.
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
