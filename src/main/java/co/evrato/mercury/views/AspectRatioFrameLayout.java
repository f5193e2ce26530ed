/*
 * A FrameLayout whose height is forced to its width times a ratio. setAspectRatio stores the ratio
 * and requests a layout, and onMeasure rewrites the height spec before FrameLayout measures its
 * children.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Takes its height from its width: height = width * aspectRatio (0, the default, leaves the
 * height to the layout).
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Height divided by width; any value at or below 0 switches the rule off.
     */
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            // The width spec's size is used whatever its mode. Width 1080 with ratio 0.5625 gives
            // 607.5, cut to 607 by the int cast.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * aspectRatio);
            // EXACTLY overrides the parent's height spec, so layout_height is ignored while a
            // ratio is set.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
