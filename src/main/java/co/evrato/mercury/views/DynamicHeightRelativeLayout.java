/*
 * A RelativeLayout whose height can be fixed in pixels from code. setHeight stores the value and
 * requests a layout, and onMeasure turns it into an exact height spec.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height can be set from code (pixels), whatever its layout params say.
 */
public class DynamicHeightRelativeLayout extends RelativeLayout {

    /**
     * Negative (the initial -1) means no override, while 0 is a valid fixed height; pass a
     * negative value to go back to the layout params.
     */
    private int height = -1;

    public DynamicHeightRelativeLayout(Context context) {
        super(context);
    }

    public DynamicHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeight(int height) {
        this.height = height;
        // Remeasures so that the new height shows.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (height >= 0) {
            // EXACTLY replaces the parent's height spec, so layout_height is ignored while a
            // height is set.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
