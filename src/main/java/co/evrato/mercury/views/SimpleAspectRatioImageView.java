package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A simple image view which takes aspect ratio to calculate it's height based on
 * it's width.
 */
public class SimpleAspectRatioImageView extends AppCompatImageView {

    /**
     * Height-to-width ratio. It defaults to 0, which measures the view at zero height until a
     * ratio is set.
     */
    public float aspectRatio;

    public SimpleAspectRatioImageView(Context context) {
        super(context);
    }

    public SimpleAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleAspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // initial measure calc
        int width = getMeasuredWidth();
        // Example: a width of 300 with a ratio of 0.5 gives a height of 150. The cast truncates
        // toward zero.
        setMeasuredDimension(width, (int) (width * aspectRatio)); // set desired height with aspect ratio
    }

    /**
     * requestLayout makes the new ratio take effect on the next measure pass.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

}
