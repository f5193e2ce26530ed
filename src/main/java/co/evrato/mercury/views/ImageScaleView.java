/*
 * An image view that derives its height from its width and its drawable's proportions whenever the
 * parent does not fix the height; otherwise it measures as a normal image view.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that, unless its height is fixed, takes the height its image needs at the view's
 * width (the image's own proportions).
 */
public class ImageScaleView extends AppCompatImageView {

    public ImageScaleView(Context context) {
        super(context);
    }

    public ImageScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Drawables with no intrinsic size, such as colour drawables, report -1 and fall through
        // to normal measuring, as does any parent spec with an EXACTLY height.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer arithmetic, multiplying first: at width 1080, a 400x300 image gives
            // 1080*300/400 = 810.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            // Setting the measured size and returning meets onMeasure's contract without the
            // superclass measuring.
            setMeasuredDimension(width, height);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
