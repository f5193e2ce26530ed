/*
 * A Picasso transformation that paints a vertical linear gradient over a mutable copy of the
 * loaded bitmap. The gradient runs from startColor at the top to endColor at the bottom.
 */
package co.evrato.mercury.transforms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Transforms a picture to have a gradient layer.
 */
public class GradientTransform implements Transformation {

    public int startColor;
    public int endColor;

    public GradientTransform() {
        // By default the overlay darkens from about 10% opaque black at the top to about 63%
        // opaque black at the bottom.
        startColor = Color.argb(0x19, 0, 0, 0);
        endColor = Color.argb(0xA0, 0, 0, 0);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        try {
            // Despite its name, w holds the height, so the gradient spans the image from top to
            // bottom.
            int w = bitmap.getHeight();
            Bitmap workingBitmap = bitmap.copy(bitmap.getConfig(), true);
            Canvas canvas = new Canvas(workingBitmap);
            LinearGradient gradient = new LinearGradient(0, 0, 0, w, startColor, endColor, Shader.TileMode.CLAMP);
            Paint paint = new Paint(Paint.DITHER_FLAG);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setShader(gradient);
            canvas.drawPaint(paint);
            bitmap.recycle();
            return workingBitmap;
        }catch(Exception e){
            // If copying or drawing throws, the original bitmap is returned unchanged and is not
            // recycled.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public String key() {
        return "Gradient";
    }
}
