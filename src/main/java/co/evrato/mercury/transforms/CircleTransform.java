/*
 * A Picasso transformation that turns a loaded bitmap into a circular one, its side the shorter
 * edge. transform draws the centred square through a BitmapShader into a new bitmap, and key names
 * the result in Picasso's cache.
 */
package co.evrato.mercury.transforms;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to the largest centred circle (transparent outside it).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 300x200 picture gives size 200 and a crop starting at x
        // 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // getConfig is null for formats outside the public configs; ARGB_8888 keeps an alpha
        // channel for the transparent corners.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap circle = Bitmap.createBitmap(size, size, config);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Centre and radius are both size/2, so the circle touches all four edges.
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);

        // Picasso wants the input recycled when another bitmap is returned.
        if (square != source) {
            // createBitmap can hand back source itself when the crop covers all of it, so the
            // square is recycled only when it is a separate bitmap.
            square.recycle();
        }
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        // The key is fixed because the output depends only on the input.
        return "circle";
    }
}
