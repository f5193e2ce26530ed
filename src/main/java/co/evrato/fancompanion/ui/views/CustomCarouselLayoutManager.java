/*
 * Carousel layout manager whose smooth scrolls, unless an arrow started them, move only a fraction
 * of the distance to the target view at a tunable speed. millisecondsPerInch and scrollDivider are
 * the two settings, passed through the longer constructor. arrowSelected chooses between the
 * library's own scroll and the custom one. getCenterOffset gives CustomCenterScrollListener the
 * distance it needs to re-centre after a scroll.
 */
package co.evrato.fancompanion.ui.views;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.RMApplication;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

public class CustomCarouselLayoutManager extends CarouselLayoutManager{

    public float millisecondsPerInch = 30f;
    public float scrollDivider = 2.35f;
    public boolean arrowSelected = false;

    public CustomCarouselLayoutManager(int orientation) {
        super(orientation);
    }

    public CustomCarouselLayoutManager(int orientation, boolean shouldReverseLayout, float millisecondsPerInch, float dragDivider) {
        super(orientation, shouldReverseLayout);
        this.millisecondsPerInch = millisecondsPerInch;
        this.scrollDivider = dragDivider;
    }

    public int getCenterOffset(){
        // Any exception from the library is logged and treated as an offset of 0, so the caller
        // then scrolls by nothing.
        int centerOffset = 0;
        try {
            centerOffset = getOffsetCenterView() ;
        } catch (Exception e) {
            Log.e(RMApplication.TAG, "Try to get offsetCenterItem from CustomCarouselLayoutManager with error = " + e.getMessage() );
        }

        return centerOffset;
    }

    public void setArrowSelected(boolean arrowSelected) {
        this.arrowSelected = arrowSelected;
    }

    @Override
    public void smoothScrollToPosition(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state, int position) {
        // Arrow navigation keeps the library's default smooth scroll; every other request uses the
        // scroller below.
        if(arrowSelected){
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                @Override
                public int calculateDxToMakeVisible(View view, int snapPreference) {
                    if (!canScrollHorizontally()) return 0;

                    // The carousel offset for the view is divided by scrollDivider. With the
                    // default 2.35, an offset of 470 px becomes a 200 px scroll.
                    return (int)((double)(getOffsetForCurrentView(view))/scrollDivider);
                }

                @Override
                public int calculateDyToMakeVisible(View view, int snapPreference) {
                    if (!canScrollVertically()) return 0;

                    return (int)((double)(getOffsetForCurrentView(view))/scrollDivider);
                }

                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // This is milliseconds per pixel. At the default 30 ms per inch on a 480 dpi
                    // screen it is 0.0625, so a 200 px scroll takes about 12.5 ms.
                    return millisecondsPerInch/displayMetrics.densityDpi;
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return CustomCarouselLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
