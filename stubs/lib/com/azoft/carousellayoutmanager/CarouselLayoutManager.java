// Stand-in for carousellayoutmanager's CarouselLayoutManager (not served): a RecyclerView layout manager that keeps
// one item centred and stacks its neighbours before and after it along the orientation, one item size apart, up to
// the set number of visible items on each side. Scrolling moves the centre continuously; the post-layout listener
// scales and shifts each item from its distance to the centre, the centred item is drawn on top, and the selection
// listeners hear each new centred item. Items are taken to be of one size (the first item's). Only the forward
// layout is made: every caller passes shouldReverseLayout = false.
package com.azoft.carousellayoutmanager;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final int mOrientation;
    private final List<OnCenterItemSelectionListener> mSelectionListeners = new ArrayList<>();
    private CarouselZoomPostLayoutListener mPostLayoutListener;
    private int mMaxVisibleItems = 2;
    /** Size of one item along the orientation, in pixels. */
    private int mItemSize;
    /** Scroll distance from the first item, in pixels: mScrollOffset / mItemSize is the (fractional) centre. */
    private int mScrollOffset;
    private int mPendingPosition = RecyclerView.NO_POSITION;
    private int mCenterPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation) {
        this(orientation, false);
    }

    public CarouselLayoutManager(int orientation, boolean shouldReverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL");
        }
        if (shouldReverseLayout) {
            throw new UnsupportedOperationException("Only the forward layout is made");
        }
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * No range check here, whereas the library refuses a count below one.
     */
    public void setMaxVisibleItems(int maxVisibleItems) {
        mMaxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener postLayoutListener) {
        mPostLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        mSelectionListeners.add(listener);
    }

    private float getCenter() {
        return mItemSize == 0 ? 0 : (float) mScrollOffset / mItemSize;
    }

    public int getCenterItemPosition() {
        return Math.max(0, Math.min(getItemCount() - 1, Math.round(getCenter())));
    }

    /**
     * Pixels to scroll by so that the item nearest the centre is exactly centred.
     */
    public int getOffsetCenterView() {
        return Math.round(getCenter()) * mItemSize - mScrollOffset;
    }

    /**
     * Pixels from the view's centred scroll position back to the current one: what a LinearSmoothScroller's
     * calculateD(x|y)ToMakeVisible answers (the scroller moves by minus that).
     */
    public int getOffsetForCurrentView(View view) {
        return mScrollOffset - getPosition(view) * mItemSize;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0 || mItemSize == 0) {
            return null;
        }
        float direction = Math.signum(targetPosition * mItemSize - mScrollOffset);
        return mOrientation == VERTICAL ? new PointF(0, direction) : new PointF(direction, 0);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return canScrollHorizontally() ? getOffsetForCurrentView(view) : 0;
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                return canScrollVertically() ? getOffsetForCurrentView(view) : 0;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? scrollBy(dx, recycler) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == VERTICAL ? scrollBy(dy, recycler) : 0;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || mItemSize == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min((getItemCount() - 1) * mItemSize, mScrollOffset + delta));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mCenterPosition = RecyclerView.NO_POSITION;
            return;
        }
        float center = mPendingPosition != RecyclerView.NO_POSITION ? mPendingPosition : getCenter();
        mPendingPosition = RecyclerView.NO_POSITION;

        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        mItemSize = mOrientation == VERTICAL ? getDecoratedMeasuredHeight(first) : getDecoratedMeasuredWidth(first);
        detachAndScrapView(first, recycler);

        mScrollOffset = Math.max(0, Math.min((state.getItemCount() - 1) * mItemSize, Math.round(center * mItemSize)));
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        final float center = getCenter();
        int first = Math.max(0, (int) Math.floor(center) - mMaxVisibleItems);
        int last = Math.min(getItemCount() - 1, (int) Math.ceil(center) + mMaxVisibleItems);
        List<Integer> positions = new ArrayList<>();
        for (int position = first; position <= last; position++) {
            positions.add(position);
        }
        // the farthest first, so that the centred item is drawn over its neighbours
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(Math.abs(b - center), Math.abs(a - center));
            }
        });
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int position : positions) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            float diff = position - center;
            int shift = Math.round(diff * mItemSize);
            int left = getPaddingLeft() + (width - w) / 2 + (mOrientation == HORIZONTAL ? shift : 0);
            int top = getPaddingTop() + (height - h) / 2 + (mOrientation == VERTICAL ? shift : 0);
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            ItemTransformation transformation = mPostLayoutListener != null
                    ? mPostLayoutListener.transformChild(view, diff, mOrientation) : null;
            view.setScaleX(transformation != null ? transformation.mScaleX : 1f);
            view.setScaleY(transformation != null ? transformation.mScaleY : 1f);
            view.setTranslationX(transformation != null ? transformation.mTranslationX : 0f);
            view.setTranslationY(transformation != null ? transformation.mTranslationY : 0f);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }

        int centerPosition = getCenterItemPosition();
        if (centerPosition != mCenterPosition) {
            mCenterPosition = centerPosition;
            for (OnCenterItemSelectionListener listener : mSelectionListeners) {
                listener.onCenterItemChanged(centerPosition);
            }
        }
    }
}
