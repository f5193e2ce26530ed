/*
 * A ViewPager whose touch handling can be switched off while setCurrentItem still works; both
 * touch hooks read the same flag.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be turned off; it still changes pages from code.
 */
public class NonSwipeableViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a plain ViewPager until disabled.
     */
    private boolean pagingEnabled = true;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets children receive touches undisturbed while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // False means the pager does not consume the gesture, so it returns to the parent.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
