/*
 * Measures a FrameLayout as a square, taking the side from the parent's size limits when any are
 * given and from its children otherwise.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both spec sizes being zero means no size was offered, so the children are measured first
        // and the smaller measured side becomes the square's side.
        if (width == 0 && height == 0) {
            // defer to children
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // use measured dimensions to get our size
            int minSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(minSize, minSize);
        } else {
            int size;
            if (width != 0 && height != 0) {
                size = Math.min(width, height); // real width/height
            } else {
                // Exactly one size is zero here, so max picks the other one: width 300 with height
                // 0 gives a 300 by 300 square.
                size = Math.max(width, height); // possible SIZE_UNSPECIFIED sentinel value
            }
            // now, measure with same size in both dimensions
            int sameSizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            // Both specs are EXACTLY at the chosen side, so super measures the children against
            // the final square.
            super.onMeasure(sameSizeSpec, sameSizeSpec);
        }
    }
}
