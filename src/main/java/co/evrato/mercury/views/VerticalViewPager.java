package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager which allows you to use vertical touches.
 */
public class VerticalViewPager extends NonSwipeableViewPager {

    public boolean isVertical;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Mutates the given event in place, mapping each axis onto the other and scaling by view size.
     * Applying it twice restores the original point. Example: in a 200x400 view, (20,100) becomes
     * (50,40).
     */
    public final MotionEvent swapCoordinates(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float swappedX = (ev.getY() / height) * width;
        float swappedY = (ev.getX() / width) * height;
        ev.setLocation(swappedX, swappedY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isVertical) {
            boolean intercepted = super.onInterceptTouchEvent(swapCoordinates(ev));
            // ev is the same object the parent will dispatch to children, so it must be swapped
            // back or they would see swapped coordinates.
            swapCoordinates(ev); // return touch coordinates to original reference frame for any child views
            return intercepted;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isVertical) {
            return super.onTouchEvent(swapCoordinates(ev));
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Setting false keeps any transformer and overscroll mode already applied.
     */
    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
        if (this.isVertical) {
            setPageTransformer(true, new VerticalPageTransformer());
            // Get rid of the overscroll drawing that happens on the left and right
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public class VerticalPageTransformer implements ViewPager.PageTransformer {
        public VerticalPageTransformer() {}

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                // Counteract the default swipe

                view.setTranslationX(view.getWidth() * -position);

                // Set Y position to swipe in from top

                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
