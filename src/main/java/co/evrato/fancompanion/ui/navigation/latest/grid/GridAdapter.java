/*
 * Feeds a RecyclerView grid from a list of GridCell items, choosing a view holder kind for each
 * cell from what its element is; a null entry stands for a trailing progress spinner. The
 * constructor attaches a scroll listener. On each scroll event it asks the load-more listener for
 * items when the end is near, and calls the auto-update listener when the user scrolls up at the
 * top. The loadingMore flag holds back repeat requests until setLoaded clears it. It also installs
 * an observer on ContentTracker that refreshes visible cells whose elements were reported. On
 * tablets, binding clicks the first plain content cell once, until showNextDetailElementForTablet
 * turns that back on.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.ui.navigation.latest.utils.CellDiffUtilCallback;
import co.evrato.fancompanion.util.GridHelper;
import co.evrato.mercury.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {

    private static final String TAG = GridAdapter.class.getSimpleName();

    /**
     * The adapter's backing list. It may hold null entries, which are progress cells. setGridCells
     * refills it in place on the UI thread, and getGridCells hands out this same list.
     */
    private List<GridCell> gridCells = new ArrayList<>();
    private Activity       activity;
    private RecyclerView   recyclerView;

    private OnItemClickListener   itemClickListener;
    private OnLoadMoreListener    loadMoreListener;
    private OnAutoUpdateListener  autoUpdateListener;

    // for load more
    private GridLayoutManager layoutManager;
    /**
     * True from the moment a load is requested until setLoaded is called. While true,
     * checkLoadMore requests nothing more.
     */
    private boolean           loadingMore;
    /**
     * Refreshed on every checkLoadMore call from the layout manager and only read inside that
     * call.
     */
    private int               itemCount;
    private int               lastVisiblePosition;

    // for compact layout
    private boolean compact;

    // for auto select
    private boolean autoSelected;
    /**
     * Starts true, so the first bind on a tablet selects a cell. It is cleared after each
     * selection, and only showNextDetailElementForTablet sets it again.
     */
    private boolean autoSelectEnabled = true;

    public interface OnItemClickListener {
        void onElementClick(GridCell element);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnAutoUpdateListener {
        void onAutoUpdate();
    }

    public GridAdapter(Activity activity, RecyclerView recyclerView, boolean compactLayout,
                       OnLoadMoreListener loadMoreListener, OnAutoUpdateListener autoUpdateListener,
                       OnItemClickListener itemClickListener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.itemClickListener = itemClickListener;
        this.loadMoreListener = loadMoreListener;
        this.autoUpdateListener = autoUpdateListener;
        this.compact = compactLayout;
        // The RecyclerView must already have a GridLayoutManager set, or this cast fails. The
        // load-more, auto-update and cache refresh code all query it.
        layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(createScrollListener());
        // This is a static field, so only one adapter's observer is installed at a time, and a
        // later adapter replaces it.
        ContentTracker.cacheObserver = createCacheObserver();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int gridType) {

        // gridType is the ordinal returned by getItemViewType, so values() maps it back to the
        // same constant.
        GridType type = GridType.values()[gridType];
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (type) {
            case DEFAULT:
            return new DefaultViewHolder(layoutInflater.inflate(R.layout.view_grid_default, parent, false),
                                         activity, itemClickListener, compact);
            case PROGRESS:
            return new ProgressViewHolder(layoutInflater.inflate(R.layout.view_grid_progress, parent, false));
            case INSTAGRAM:
            return new InstagramViewHolder(layoutInflater.inflate(R.layout.view_grid_instagram, parent, false), activity);
            case TWITTER:
            return new TwitterViewHolder(layoutInflater.inflate(R.layout.view_grid_twitter, parent, false), activity);
            case OTHER:
            return new OtherViewHolder(layoutInflater.inflate(R.layout.view_grid_other, parent, false), activity);
            case WEBVIEW:
            return new WebViewViewHolder(layoutInflater.inflate(R.layout.view_grid_webview, parent, false), recyclerView);
            case INVISIBLE:
            return new InvisibleViewHolder(layoutInflater.inflate(R.layout.view_grid_invisible, parent, false));
        }

        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        holder.bind(gridCells.get(position), position, this);
        // Runs on every bind and scans from position 0. Once a selection has cleared
        // autoSelectEnabled, it returns straight away.
        autoSelectForTablet(0);
    }

    @Override
    public int getItemCount() {
        return this.gridCells.size();
    }

    @Override
    public int getItemViewType(int position) {

        GridCell cell = gridCells.get(position);

        if (cell != null) {

            // The order of these checks decides overlaps. On a tablet an ad scroller falls through
            // to OTHER below, and Instagram and tweet elements win over the OTHER group.
            if (LViSBridge.isAdScrollerElement(cell.getElement()) && !RMApplication.isTablet) {
                // ad scroller cells are shown as a webview on phones only
                return GridType.WEBVIEW.ordinal();
            }

            if (LViSBridge.isInstagramElement(cell.getElement())) {
                return GridType.INSTAGRAM.ordinal();
            }

            if (LViSBridge.isShowTweetElement(cell.getElement())) {
                return GridType.TWITTER.ordinal();
            }

            if (LViSBridge.isPromoTileElement(cell.getElement())
                    || LViSBridge.isMPUElement(cell.getElement())
                    || LViSBridge.isSSTOElement(cell.getElement())
                    || LViSBridge.isAdScrollerElement(cell.getElement())
                    || cell.getElement() instanceof Promo || LViSBridge.isGTLElement(cell.getElement())) {
                return GridType.OTHER.ordinal();
            }

            // A promote buzzer only becomes INVISIBLE if none of the earlier checks matched it.
            if (LViSBridge.isPromoteBuzzerElement(cell.getElement())) {
                return GridType.INVISIBLE.ordinal();
            }

            return GridType.DEFAULT.ordinal();

        } else {
            // A null cell is the progress placeholder added by addProgressCell.
            return GridType.PROGRESS.ordinal();
        }

    }

    public void addProgressCell() {
        // Appends a null entry, which getItemViewType maps to PROGRESS.
        gridCells.add(null);
        notifyItemInserted(gridCells.size() - 1);
    }

    public void removeProgressCell() {

        // The list needs at least two entries. With a single entry, 0 > 0 is false, so a lone
        // progress cell is kept.
        if ((gridCells.size() - 1) > 0) {

            if (gridCells.get(gridCells.size()-1) == null) {
                gridCells.remove(gridCells.size()-1);
                // After the removal the size equals the removed index. For example, size 5 with
                // null at 4 becomes size 4, and position 4 is notified.
                notifyItemRemoved(gridCells.size());
            }

        }

    }

    public void resetAutoSelect() {
        autoSelected = false;
    }

    public void setGridCells(final List<GridCell> cells) {

        // The diff, swap and dispatch are posted so they happen together on the UI thread. If
        // recyclerView is null the new cells are dropped.
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // calculateDiff runs before the list is cleared, so it compares the old
                    // contents with cells. dispatchUpdatesTo then reports those changes after the
                    // swap.
                    final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CellDiffUtilCallback(gridCells, cells));
                    gridCells.clear();
                    gridCells.addAll(cells);
                    diffResult.dispatchUpdatesTo(GridAdapter.this);
                }
            });
        }

    }

    public List<GridCell> getGridCells() {
        return gridCells;
    }

    /**
     * Checks again at once, so if the view is still within five items of the end, another load is
     * requested straight away.
     */
    public void setLoaded() {
        loadingMore = false;
        checkLoadMore();
    }

    /**
     * Turns auto-selection back on and scans forward from position for the next cell that
     * qualifies.
     */
    public void showNextDetailElementForTablet(int position) {
        autoSelectEnabled = true;
        autoSelectForTablet(position);
    }

    public void updateElement(Event event, Element element) {

        GridCell cell = new GridCell(GridCell.Type.Rectangle, event, element);
        // The lookup depends on GridCell equality matching this newly built cell.
        int position = gridCells.indexOf(cell);

        if (position >= 0) {
            GridCell existingCell = gridCells.get(position);
            // The replacement keeps the type of the cell found, not Rectangle.
            gridCells.set(position, new GridCell(existingCell.getType(), event, element));
            notifyItemChanged(position);
        }

    }

    public void updateGridCell(GridCell cell) {

        int position = gridCells.indexOf(cell);

        if (position >= 0) {
            gridCells.set(position, cell);
            notifyItemChanged(position);
        }

    }

    private void checkLoadMore() {

        itemCount = layoutManager.getItemCount();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // A load starts when at most five items lie past the last visible one. For example, with
        // 40 items, last visible 35 gives 40 <= 40 and triggers, while last visible 34 gives 40 <=
        // 39 and does not. loadingMore is set even when no listener is present.
        if (!loadingMore && itemCount <= (lastVisiblePosition + 5)) {
            if(loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
            loadingMore = true;
        }

    }

    private void checkAutoUpdate(int dy) {

        if (layoutManager.getChildCount() > 0) {
            // Three things must all hold: item 0 is visible, the scroll is upward (dy < 0), and
            // the first child's top sits within a quarter of its height. For example, a 400px
            // child must have |y| < 100.
            if ((layoutManager.findFirstVisibleItemPosition() == 0)
                    && (dy < 0) && (Math.abs(layoutManager.getChildAt(0).getY())
                        < (layoutManager.getChildAt(0).getHeight()/4f))) {
                autoUpdateListener.onAutoUpdate();
            }
        }

    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event runs both checks, load-more first.
                checkLoadMore();
                checkAutoUpdate(dy);
            }
        };
    }

    private Observer createCacheObserver() {
        return new Observer() {
            @Override
            public void update(final Observable o, final Object data) {
                if (activity != null) {
                    // The work is posted to the UI thread because adapter notifications and layout
                    // manager queries belong there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any failure in the loop is caught and printed, including data that
                            // is not a list.
                            try {
                                List<Element> elements = (List<Element>) data;
                                // The refresh window starts two positions before the first visible
                                // item and ends, exclusive, two after the last one. For example,
                                // visible 3..8 gives start 1 and end 10, so indices 1 to 9. Both
                                // ends are clamped to the list.
                                int start = layoutManager.findFirstVisibleItemPosition() - 2;
                                int end   = layoutManager.findLastVisibleItemPosition() + 2;
                                start = start <= 0 ? 0 : start;
                                end   = end >= getGridCells().size() ? getGridCells().size() : end;
                                for (int count = start; count < end; count++) {
                                    GridCell cacheCell = getGridCells().get(count);
                                    Element  element   = cacheCell.getElement();
                                    if (elements.contains(element)) {
                                        if (!GridHelper.isElementNotSupportReactions(element)) {
                                            // Passing the cell as a payload asks for a partial
                                            // rebind. Elements that GridHelper marks as not
                                            // supporting reactions are skipped.
                                            notifyItemChanged(count, cacheCell);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
    }

    private void autoSelectForTablet(int position) {

        if (RMApplication.isTablet && !autoSelected && autoSelectEnabled) {

            for (int count = position; count < gridCells.size(); count++) {

                GridCell cell = gridCells.get(count);

                if (cell != null) {

                    // Ad, promo, GTL, social and video elements are passed over. The first
                    // remaining cell at or after position is the one selected.
                    if (!LViSBridge.isGTLElement(cell.getElement()) && !(cell.getElement() instanceof Promo)
                            && !LViSBridge.isPromoTileElement(cell.getElement()) && !LViSBridge.isMPUElement(cell.getElement())
                            && !LViSBridge.isSSTOElement(cell.getElement())
                            && !LViSBridge.isSSTOPromoElement(cell.getElement())
                            && !LViSBridge.isAdScrollerElement(cell.getElement())
                            && !LViSBridge.isInstagramElement(cell.getElement())
                            && !LViSBridge.isShowTweetElement(cell.getElement())
                            && !LViSBridge.isVideoElement(cell.getElement())) {
                        cell.view();
                        itemClickListener.onElementClick(cell);
                        // Only one cell is selected per arming. Later binds do nothing until
                        // showNextDetailElementForTablet is called.
                        autoSelectEnabled = false;
                        MLog.d(TAG, "checkAutoSelectForTablet on " + cell.toString());
                        return;
                    }

                }

            }

        }

    }

}
