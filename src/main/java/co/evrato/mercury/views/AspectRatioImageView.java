/*
 * An image view whose height is forced to its width times a ratio. setAspectRatio stores the ratio
 * and requests a layout, and onMeasure replaces the height spec before the image view measures
 * itself.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Takes its height from its width: height = width * aspectRatio (0, the default, leaves the
 * height to the layout).
 */
public class AspectRatioImageView extends AppCompatImageView {

    /**
     * Height divided by width; zero or a negative value disables the override.
     */
    private float aspectRatio;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Triggers a new measure pass so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            // The width spec's size is used whatever its mode. Width 720 with ratio 1.5 gives
            // exactly 1080; fractions are truncated.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * aspectRatio);
            // EXACTLY replaces the parent's height spec, so layout_height no longer applies while
            // a ratio is set.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
