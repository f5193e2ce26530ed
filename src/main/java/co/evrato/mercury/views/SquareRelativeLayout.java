/*
 * A RelativeLayout that measures its children normally and then reports the incoming width spec
 * value as both its width and its height.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This overrides the height super chose, so the height spec given by the parent has no
        // effect on the result.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
