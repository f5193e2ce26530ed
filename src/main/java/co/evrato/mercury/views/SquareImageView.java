/*
 * An image view that lets the normal image measuring run and then reports the incoming width spec
 * value as both its width and its height.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This replaces the size super just computed, so the drawable's own proportions do not
        // affect the result.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
