package co.evrato.fancompanion.ui.views;

import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a carousel back to centre: once a drag or fling comes to rest, it smooth-scrolls the
 * RecyclerView by the layout manager's centre offset along its orientation, using the given
 * interpolator.
 */
public class CustomCenterScrollListener extends RecyclerView.OnScrollListener {

    public boolean idle = true;
    public Interpolator interpolator;
    public CustomCarouselLayoutManager layoutManager;

    public CustomCenterScrollListener(CustomCarouselLayoutManager layoutManager, Interpolator interpolator) {
        this.layoutManager = layoutManager;
        this.interpolator = interpolator;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The field is replaced with the RecyclerView's current manager on every call, and the
        // cast requires a CustomCarouselLayoutManager.
        layoutManager = (CustomCarouselLayoutManager) recyclerView.getLayoutManager();
        // Dragging or settling clears idle, and the next state change resets it, so the snap runs
        // only when motion ends in the idle state.
        if (!idle) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                int offset = layoutManager.getCenterOffset();

                if(layoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                    recyclerView.smoothScrollBy(offset, 0, interpolator);
                } else {
                    recyclerView.smoothScrollBy(0, offset, interpolator);
                }
            }

            idle = true;
        }

        if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState){
            idle = false;
        }
    }
}
