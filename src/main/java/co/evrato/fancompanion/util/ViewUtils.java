package co.evrato.fancompanion.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.navigation.latest.grid.InstagramMediaType;
import co.evrato.fancompanion.ui.navigation.latest.grid.InstagramPagerAdapter;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.SimpleViewPager;

import com.google.android.material.tabs.TabLayout;

public class ViewUtils {

    /**
     * Calculates which percent of the provided Grid Item is visible on the Screen.
     *
     * @param isEdgeItem If its the Top or Bottom most item on screen
     * @param item The element played
     *
     * @return The actual visible percentage
     */
    public static float getVisiblePercent(final boolean isEdgeItem, final View item) {
        // Edge items are scaled by how far their top lies outside the view. Example: a height of
        // 400 with y at -100 gives 75. Non-edge items always count as 100.
        return isEdgeItem ? ((float) 100 * (1 - (Math.abs(item.getY()) / ((float) item.getHeight())))) : 100;
    }

    /**
     * Implements a recyclerview paralax scrolling for up to 2 layers per each background.
     *
     * @param view The recyclerview we're binding to
     * @param layer1 First layer of the first background
     * @param layer1Copy Duplicate layer attached to the first one
     * @param layer2 Second layer of the first background
     * @param layer2Copy Duplicate layer attached to the first one
     */
    public static void createRecyclerViewParallax(RecyclerView view, final View layer1, final View layer1Copy, final View layer2, final View layer2Copy) {
        layer1Copy.setVisibility(View.VISIBLE);
        layer2Copy.setVisibility(View.VISIBLE);

        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The wrap distance is the parent's height, so each layer cycles through one
                // parent height.
                final float height = ((View)layer1.getParent()).getMeasuredHeight();

                // The layers move at 5% and 7.5% of the scroll delta, so the second one drifts
                // faster.
                float translation1 = layer1.getY() + dy * 0.05f;

                // Once a layer leaves fully below or above, it jumps by one height to stay in
                // range.
                if (translation1 > height) {
                    translation1 -= height;
                }
                else if (translation1 + layer1.getMeasuredHeight() < 0) {
                    translation1 += height;
                }

                layer1.setY(translation1);

                // The copy sits exactly one height away on the opposite side, so it fills the gap
                // the main layer leaves.
                translation1 += translation1 < 0 ? +height : -height;

                layer1Copy.setY(translation1);

                float translation2 = layer2.getY() + dy * 0.075f;

                if (translation2 > height) {
                    translation2 -= height;
                }
                else if (translation2 + layer2.getMeasuredHeight() < 0) {
                    translation2 += height;
                }

                layer2.setY(translation2);

                translation2 += translation2 < 0 ? +height : -height;

                layer2Copy.setY(translation2);
            }
        });
    }

    /**
     * Determines what actual text size will be applied to a single line text in a TextView of fixed size.
     *
     * @param view The Textview
     * @param text The text to be inserted
     * @param minTextSize The minimum Text Size to be supported
     * @param maxTextSize The maximum Text Size to be supported
     *
     * @return The actual Single Line Text Size to be set
     */
    static public <T extends TextView> float getAutofitSingleLineTextSize(final T view, final String text, final float minTextSize, final float maxTextSize) {
        // The usable width excludes horizontal padding and needs the view to have been measured;
        // before layout it is 0.
        final float viewWitdth = view.getMeasuredWidth() - (view.getPaddingLeft() + view.getPaddingRight());
        final Paint paint = view.getPaint();
        // This changes the text size on the view's own Paint as a side effect.
        paint.setTextSize(maxTextSize);

        final float mesuredMaxWidth = paint.measureText(text);

        // The minimum is measured with a fresh paint that has the default typeface, not the
        // view's.
        final TextPaint minTextPaint = new TextPaint();
        minTextPaint.setTextSize(minTextSize);

        final float measuredMinWidth = minTextPaint.measureText(text);

        float finalTextSize = maxTextSize;

        if (viewWitdth < mesuredMaxWidth) {
            // Text that fits at the minimum but not the maximum gets the minimum size, not an
            // interpolated one.
            if (viewWitdth > measuredMinWidth) {
                finalTextSize = minTextPaint.getTextSize();
            }
            else {
                // When the text is too wide even at the minimum, maxTextSize is scaled by the
                // ratio of the two widths.
                finalTextSize = (measuredMinWidth / mesuredMaxWidth) * maxTextSize;
            }
        }
        return finalTextSize;
    }

    /**
     * Retrieves the Most Visible GridVideoPlayerView on screen, if there is one.
     *
     * @param layoutManager The LayoutManager to be checked
     * @param playerIds The Ids of the Player Views
     *
     * @return Pair<Integer, GridVideoPlayerView> Containing the position & the view
     */
    public static Pair<Integer, GridVideoPlayerView> getMostVisiblePlayerView(final GridLayoutManager layoutManager, final int[] playerIds) {
        int position = -1;
        float visiblePercent = 0;
        float mVisV;
        GridVideoPlayerView mostVisiblePlayer = null;

        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // RecyclerView reports NO_POSITION (-1) when nothing is visible, so the scan is skipped.
        if (firstVisibleItem >= 0 && lastVisibleItem >= 0) {
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++){
                final boolean isEdgeItem = i == firstVisibleItem || i == lastVisibleItem;
                final View item = layoutManager.findViewByPosition(i);
                mVisV = ViewUtils.getVisiblePercent(isEdgeItem, item);

                // Items at or below 15% visibility are never candidates. A strict > keeps the
                // first item when two are tied.
                if (mVisV > 15) {
                    for (final int playerId : playerIds) {
                        final View playerView = layoutManager.findViewByPosition(i).findViewById(playerId);

                        if (playerView instanceof GridVideoPlayerView) {
                            if (playerView.getVisibility() == View.VISIBLE) {
                                // Only views that carry a tag are counted as players.
                                if (playerView.getTag() != null) {
                                    if (mVisV > visiblePercent) {
                                        position = i;
                                        visiblePercent = mVisV;
                                        mostVisiblePlayer = (GridVideoPlayerView) playerView;
                                    }
                                }
                            }
                        }
                        else if (playerView instanceof SimpleViewPager) {
                            final SimpleViewPager instagramPager = (SimpleViewPager) playerView;
                            final InstagramPagerAdapter adapter = (InstagramPagerAdapter) instagramPager.getAdapter();

                            if (adapter != null) {
                                if (adapter.getItem(instagramPager.getCurrentItem()).getType() == InstagramMediaType.VIDEO) {
                                    // Instagram pages are found through the tag "inst" plus the
                                    // page index, so the adapter has to set that tag on each page.
                                    final View subPlayerContainer = instagramPager.findViewWithTag("inst" + instagramPager.getCurrentItem());
                                    final View subPlayerView = subPlayerContainer.findViewById(R.id.instagram_sub_player_view);

                                    if (subPlayerView.getVisibility() == View.VISIBLE) {
                                        if (subPlayerView.getTag() != null) {
                                            if (mVisV > visiblePercent) {
                                                position = i;
                                                visiblePercent = mVisV;
                                                mostVisiblePlayer = (GridVideoPlayerView) subPlayerView;
                                                // Records which Instagram page owns the chosen
                                                // player.
                                                mostVisiblePlayer.innerPosition = instagramPager.getCurrentItem();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Returns a position of -1 and a null view when no player qualifies.
        return new Pair<>(position, mostVisiblePlayer);
    }

    /**
     * Checks if the provided View is Visible on the screen.
     *
     * @param view The View to check
     * @param x The x on screen
     * @param y The y on screen
     *
     * @return The result
     */
    public static boolean isViewInBounds(final View view, final int x, final int y) {
        final Rect outRect = new Rect();
        final int[] location = new int[2];

        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        // Moves the local drawing rect into screen coordinates, so x and y must be screen
        // coordinates too.
        outRect.offset(location[0], location[1]);

        return outRect.contains(x, y);
    }

    /**
     * Handles margin spacing for items in a TabLayout.
     *
     * @param tabLayout The Tab Layout to work with
     * @param startPadding The padding at the beginning of the row
     * @param middlePadding The padding between items
     * @param endPadding The padding at the end of the row
     */
    public static void reduceMarginsInTabs(final TabLayout tabLayout, int startPadding, int middlePadding, int endPadding) {
        // The tab strip is taken to be the first child of the TabLayout; anything else is left as
        // it is.
        final View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            final ViewGroup tabStripViewGroup = (ViewGroup) tabStrip;

            for (int i = 0; i < tabStripViewGroup.getChildCount(); i++) {
                final View tabView = tabStripViewGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    layoutParams.leftMargin = (i == 0 ? startPadding : middlePadding);
                    // With a single tab, that tab gets both the start and end margins.
                    layoutParams.rightMargin = (i == tabStripViewGroup.getChildCount() - 1 ? endPadding : middlePadding);
                }
            }

            // Changing the margins alone does not re-lay out the tabs.
            tabLayout.requestLayout();
        }
    }
}
