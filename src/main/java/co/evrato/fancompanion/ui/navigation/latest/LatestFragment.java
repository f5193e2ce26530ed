/*
 * Shows elements from subscribed LViS events as a one-column grid, with tabs that swap in a
 * DiscoverFragment, a contestant filter panel and child fragments for details, web pages, see-all
 * lists and recommended videos. setEvents or setEvent fill events; subscribe loads one event per
 * page, counted from the end of that list, merges its history into gridCells and registers a
 * callback that keeps gridCells current as elements are published, updated or revoked. notifyGrid
 * moves the filtered cells into the GridAdapter, either at once or behind a new-items popup.
 * onDetailsOpened pauses grid playback and onDetailsClosed refreshes the grid and resumes it;
 * phones stack panes over the grid, while tablets use a side detail container.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.GridCellsList;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.ArticleFragment;
import co.evrato.fancompanion.react.ui.elements.AttributeRaterBinaryFragment;
import co.evrato.fancompanion.react.ui.elements.AttributeRaterScoreFragment;
import co.evrato.fancompanion.react.ui.elements.AuditionGameFragment;
import co.evrato.fancompanion.react.ui.elements.GalleryFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameResultsFragment;
import co.evrato.fancompanion.react.ui.elements.MultiQuizFragment;
import co.evrato.fancompanion.react.ui.elements.PersonalityQuizFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.elements.PredictionFragment;
import co.evrato.fancompanion.react.ui.elements.QuizFragment;
import co.evrato.fancompanion.react.ui.elements.RankingPollFragment;
import co.evrato.fancompanion.react.ui.elements.Rater2Fragment;
import co.evrato.fancompanion.react.ui.elements.RaterFragment;
import co.evrato.fancompanion.react.ui.elements.SwingometerFragment;
import co.evrato.fancompanion.react.ui.elements.SwiperFragment;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.PlayerLayerActivity;
import co.evrato.fancompanion.ui.PromoteBuzzerHelper;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment;
import co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment;
import co.evrato.fancompanion.ui.navigation.discover.seeall.DiscoverSeeAllFragment;
import co.evrato.fancompanion.ui.navigation.latest.grid.DefaultViewHolder;
import co.evrato.fancompanion.ui.navigation.latest.grid.GridAdapter;
import co.evrato.fancompanion.ui.navigation.latest.utils.LatestHelper;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;
import co.evrato.fancompanion.ui.views.FilterFragment;
import co.evrato.fancompanion.ui.views.GridWebviewFragment;
import co.evrato.fancompanion.ui.views.NpaGridLayoutManager;
import co.evrato.fancompanion.util.BuzzerHelper;
import co.evrato.fancompanion.util.ElementStateListener;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.fancompanion.util.GridHelper;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.fancompanion.util.ViewUtils;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.BitmapTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.views.ImageScaleView;

import com.facebook.react.bridge.UiThreadUtil;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Quiz;


/**
 * Keeps all grid, paging, tab and open-pane state in public fields that the listeners, LViS
 * callbacks and timers below read and write, so a change to one field's meaning affects several
 * call paths at once. Callbacks from LViS and the refresh timer can run off the main thread, which
 * is why most view changes are routed through runOnUiThread or a Handler.
 */
public class LatestFragment extends Fragment implements ILatestScreen {

    public static final String LOG_TAG = LatestFragment.class.getSimpleName();
    /**
     * Used as the translationY that slides the new-items popup up and out of view;
     * showNewItemsPopup sets translationY back to 0 to bring it in. It is computed once, when the
     * class loads, from the display density that DeviceTools sees at that moment.
     */
    public static final float emojisHideOffset = DeviceTools.dpToPx(-80f);

    public final HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    /**
     * The tag strings double as the type values from AppSetup's latest-menu tabs, because initTabs
     * stores each tab's type as its TabLayout tag and onTabChanged and isDiscoverTabOpen map that
     * tag back through fromTag.
     */
    public enum TabType {
        LATEST("latest"),
        DISCOVER("discover");
        public String tabTag;

        TabType(String tabTag) {
            this.tabTag = tabTag;
        }

        /**
         * Does a linear scan with exact, case-sensitive matching and returns null for any tag that
         * is not "latest" or "discover"; callers such as onTabChanged and onDetailsClosed treat
         * null as "do nothing".
         */
        public static TabType fromTag(String tag) {
            for (TabType value : TabType.values()) {
                if (tag.contentEquals(value.tabTag))
                    return value;
            }
            return null;
        }
    }

    /**
     * View ids that ViewUtils.getMostVisiblePlayerView searches for inside the visible grid cells
     * when autoPlayRunnable picks which cell's player to start.
     */
    public static final int[] playerViewIds = {
            R.id.player_view, R.id.tweet_player_view, R.id.instagram_player_view,
            R.id.instagram_pager};
    /**
     * First visible adapter position, captured by saveScrollPosition each time scrolling goes idle
     * and reported by sendScrollAnalytics.
     */
    public int scrollPosition;
    /**
     * Last position that sendScrollAnalytics handled, so the same scroll depth is not tracked
     * twice in a row.
     */
    public int lastTrackedPosition = 0;

    public TextView messageText;
    public NpaGridLayoutManager gridLayoutManager;
    public RecyclerView gridRecycler;
    public View gridContainer;
    public ViewGroup popupNewItems;
    public ProgressBar progressBar;
    public LinearLayout emojisLayout;
    public DiscoverSeeAllFragment seeAllFragment;
    public BaseReactFragment detailFragment;
    public Fragment discoverFragment;
    public ImageView noDataBackground;

    @Inject
    public AdvertisingDelegate advertisingDelegate;

    @Inject
    public TopicsHelper topicsHelper;

    @Inject
    public VideoplayerHelper videoplayerHelper;

    /**
     * Read from AppSetup in onViewCreated; while false, changeEmojisVisibility, showDown and
     * showUp return at once and leave the reactions bar alone.
     */
    public boolean reactionsEnabled = false;
    /**
     * Set for the length of a contestant panel resize animation; toggleContestantFilter ignores
     * taps while it is true, so a second tap cannot start an opposite animation halfway through.
     */
    public boolean isAnimating = false;
    /**
     * Accumulated scroll distance, in the units onScrolledVertically receives, since the reactions
     * bar last changed state; it is reset to 0 every time the bar is shown or hidden.
     */
    public int scrollDelta = 0;
    /**
     * Tracks whether the reactions bar is currently shown, so onScrolledVertically counts only
     * movement that would hide it when shown and only movement that would show it when hidden.
     */
    public boolean headerVisible = true;
    public double lastScrollY = 0.0;

    // Contestant filter and tabs
    public View contestantsScroll;
    public LinearLayout contestantFilterContainer;
    public TextView contestantFilterName;
    public ImageView contestantFilterIcon;
    public TabLayout tabLayout;

    // Grid
    public List<GridCell> gridCells = new GridCellsList<>();
    /**
     * Created in onViewCreated; update, updateGrid and updateGridSeamlessly check it for null
     * because LViS callbacks can arrive before the view exists.
     */
    public GridAdapter gridAdapter;
    /**
     * Paging counts from the end of this list: page 0 is the last event, page 1 the one before it,
     * and so on, as subscribe(int) computes the index.
     */
    public List<Event> events = new ArrayList<>();
    /**
     * Elements taken out of 24+ events by getHistoryForPage, waiting until a latest event whose
     * time range fits them, or the event at index 0, takes them back into its history.
     */
    public List<Element> pendingElements = new ArrayList<>();
    /**
     * Cell last passed to showElement; showRecommendedVideoFragment uses it as the video that
     * ended, and getActiveElementId lets a revoke close the matching detail pane.
     */
    public GridCell activeCell;
    /**
     * Highest page subscribed so far; loadMore advances it before subscribing and steps it back
     * when no event is left at that page.
     */
    public int page = 0;
    /**
     * Set by a failed LViS subscribe and cleared on success; subscribeToMissingEvents retries only
     * while it is true.
     */
    public boolean subscribeFailed;

    /**
     * Tag of the contestant chosen in the filter panel, or null for all contestants;
     * getFilteredGridCells compares it to element tags ignoring case.
     */
    public String contestantTag;
    /**
     * Time of the last accepted element tap on the elapsedRealtime clock, used by showElement to
     * drop taps less than 600 ms apart on phones.
     */
    public long lastClickTime = 0L;
    /**
     * True while a full-screen pane covers the grid on phones; the show methods set it and
     * closeDetailFragment, removeSSTOFragment and removeGTLFragment clear it.
     */
    public boolean innerElementOpen = false;
    /**
     * One tenth of the screen height in pixels, set in onViewCreated; e.g. a 1920 px tall screen
     * gives 192, the scroll distance that re-arms auto-play.
     */
    public int scrollThreshold;

    public FilterFragment filterFragment;
    /**
     * Mirrors ElementStateListener's details flag; autoPlayRunnable and the grid player's resume
     * calls receive it so playback can take an open pane into account.
     */
    public boolean detailsOpen = false;

    /**
     * Holds the SSTO web pane while shown; isSSTOFragmentOpen and setActivityHeader treat non-null
     * as open, so the remove method must clear it.
     */
    public AdvancedWebviewFragment sstoFragment;
    /**
     * Holds the GTL pane, which is either an AdvancedWebviewFragment from showGTLFragment or a
     * GridWebviewFragment from showGridWebViewFragment; only the second kind has its web view
     * paused and resumed with the grid.
     */
    public AdvancedWebviewFragment gtlFragment;
    public RecommendedVideosFragment recommendedFragment;
    /**
     * Signed distance scrolled in the current direction since auto-play was last re-armed from
     * onScrolled; it is zeroed on each change of direction and after each re-arm.
     */
    public int scrollOffset;
    /**
     * Every scheduling of autoPlayRunnable removes any pending copy first, so bursts of scroll,
     * layout and resume events collapse into one run 500 ms after the last of them.
     */
    public Handler scrollHandler = new Handler();
    /**
     * Picks the most visible player view among the cells laid out by gridLayoutManager and asks
     * the shared grid video player to play it. It does nothing once the fragment has lost its
     * context.
     */
    public Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            Context context = getContext();
            if (context != null) {
                // The last argument is true only on phones while a detail pane is open; on tablets
                // it is always false, because there the pane sits beside the grid instead of
                // covering it.
                VideoHelper.getGridVideoPlayer().maybePlayVideo(context,
                    ViewUtils.getMostVisiblePlayerView(gridLayoutManager, playerViewIds),
                    !RMApplication.isTablet && detailsOpen);
            }
        }
    };

    /**
     * Index of the first tab whose config marks it default, or -1 when none does, in which case
     * the tab at index 0 is selected.
     */
    public int defaultTabIndex = -1;

    /**
     * Only tablets schedule work on this timer; onViewCreated replaces it because a cancelled
     * java.util.Timer cannot take new tasks, and onDestroyView cancels it.
     */
    public Timer refreshTimer = new Timer();
    /**
     * Runs on the timer's background thread, so it checks the activity first and then hops to the
     * UI thread, where isAdded is checked again before touching any grid views.
     */
    public TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (isAdded()) {
                    updateCloseLabels();
                }
            });
        }
    };

    /**
     * Used to defer adapter changes out of the GridAdapter listener callbacks to a later pass of
     * the main message loop.
     */
    public Handler mainHandler = new Handler();

    /**
     * Dagger injection happens here, before any view is created, so advertisingDelegate,
     * topicsHelper and videoplayerHelper are available to onViewCreated.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        DaggerComponentFactory factory = RMApplication.daggerComponentFactory;
        // Without the component factory the @Inject fields stay null; onViewCreated copes with a
        // null advertisingDelegate, but topicsHelper and videoplayerHelper are used later without
        // a check.
        if (factory != null) {
            factory.initAppComponent().inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_latest, container, false);

        return v;
    }

    /**
     * Binds every view, configures the grid, its adapter and its scroll, layout, focus and touch
     * listeners, builds the contestant panel and the tabs, and on tablets starts the close-label
     * refresh. The order matters: the adapter needs gridLayoutManager and the views first, and
     * initTabs must run before initTabIndicators because the indicators belong to the tab views it
     * creates.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        View root = v.findViewById(R.id.grid_root_layout);
        String gridBaseUrl = UrlTools.fixUrl(AppSetup.getString("grid_background_image"));
        // The grid background image is optional; with no URL configured the root keeps its layout
        // background.
        if (!TextUtils.isEmpty(gridBaseUrl)) {
            GridBackgroundTarget target = new GridBackgroundTarget(root);
            // Picasso keeps only a weak reference to a Target, so the target is stored as the root
            // view's tag to keep it alive until the bitmap arrives.
            root.setTag(target);
            Picasso.with(getActivity()).load(gridBaseUrl).into(target);
        }

        // Views
        gridContainer = v.findViewById(R.id.grid_container);
        noDataBackground = (ImageView) v.findViewById(R.id.no_data_background);
        scrollThreshold = DeviceTools.getDeviceMetrics(getContext()).heightPixels / 10;
        // On tablets the grid is narrowed to the left panel width and the detail container is
        // shown beside it, so detail panes open next to the grid instead of over it.
        if (RMApplication.isTablet) {
            View contentLayout = v.findViewById(R.id.grid_layout);
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    GlobalHelper.getTabletLeftPanelWidth(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(contentLayoutParams);
            v.findViewById(R.id.detail_container).setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams noDataBackgroundParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            noDataBackgroundParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.grid_cell_margin), 0, 0, 0);
            noDataBackground.setLayoutParams(noDataBackgroundParams);
        }
        popupNewItems = (ViewGroup) v.findViewById(R.id.popup_new_items);
        ImageView filterButton = (ImageView) v.findViewById(R.id.filter_button);
        reactionsEnabled = AppSetup.getBoolean("show_reactions_in_element_screens");
        // Phones and tablets use different reaction bars from the same layout; the one picked here
        // is the only one this fragment shows, hides or animates.
        emojisLayout = (LinearLayout) v.findViewById(RMApplication.isTablet ? R.id.view_emojis_tablet : R.id.view_emojis_phone);
        if (RMApplication.isTablet) {
            FrameLayout.LayoutParams emojisLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, (int) DeviceTools.dpToPx(75f));
            emojisLayoutParams.gravity = Gravity.BOTTOM;
            emojisLayout.setLayoutParams(emojisLayoutParams);
            View emojiView = v.findViewById(R.id.emojies_inner_layout);
            LinearLayout.LayoutParams emojiInnerParams = new LinearLayout.LayoutParams(
                    GlobalHelper.getTabletLeftPanelWidth(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT);
            emojiView.setLayoutParams(emojiInnerParams);
        }
        contestantsScroll = v.findViewById(R.id.contestants_scroll);
        contestantFilterContainer = (LinearLayout) v.findViewById(R.id.contestant_filter_container);
        contestantFilterName = (TextView) v.findViewById(R.id.contestant_filter_name);
        contestantFilterName.setText(AppSetup.getString("theme_localizable_filter_label_string"));
        contestantFilterIcon = (ImageView) v.findViewById(R.id.contestant_filter_icon);
        View contestantFilterSelectionItem = v.findViewById(R.id.contestant_filter_name_layout);
        contestantFilterSelectionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContestantFilter();
            }
        });
        View contestantFilter = v.findViewById(R.id.contestant_filter_header_layout);
        // The filter header is hidden unless the app config enables it, but the contestant panel
        // is still built by initContestantFilter.
        contestantFilter.setVisibility(AppSetup.getBoolean("contestant_filter_shown") ? View.VISIBLE : View.GONE);
        gridRecycler = (RecyclerView) v.findViewById(R.id.grid);
        messageText = (TextView) v.findViewById(R.id.text);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // With a span count of 2 and every item spanning 2, each cell fills a full row, so the
        // grid behaves as a single column.
        gridLayoutManager = new NpaGridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 2;
            }
        });
        gridRecycler.setLayoutManager(gridLayoutManager);
        // Fixed size tells RecyclerView that adapter changes do not alter its own size, so
        // inserting or removing cells does not force a full relayout of the list.
        gridRecycler.setHasFixedSize(true);

        AdvertisingDelegate advertising = advertisingDelegate;
        // Content counts as allowed when no advertising delegate was injected, the age gate is
        // off, the theme does not support it, or the delegate reports the user is of legal age.
        boolean userLegalAge = advertising == null
                || !advertising.isFeatureAgeGateEnable()
                || !getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func)
                || advertisingDelegate.isUserLegalAge();
        gridAdapter = new GridAdapter(getActivity(), gridRecycler, userLegalAge,
            new GridAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // loadMore returns true only when there was an event left to subscribe; the
                    // progress cell is added through mainHandler because RecyclerView rejects
                    // adapter changes made inside its own scroll or layout callbacks.
                    if (loadMore()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gridAdapter.addProgressCell();
                            }
                        });
                    }
                }
            }, new GridAdapter.OnAutoUpdateListener() {
                @Override
                public void onAutoUpdate() {
                    // Work is done only while the new-items popup is showing, i.e. while gridCells
                    // holds cells that the adapter does not show yet.
                    if (isViewVisible(popupNewItems)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A configured promo always occupies index 0 of the filtered list,
                                // so the comparison skips it and looks at the first real cell.
                                int offset = AppSetup.getPromo() == null ? 0 : 1;
                                // If the first real cell in the adapter already matches the newest
                                // filtered cell, the adapter has caught up and the popup is
                                // withdrawn.
                                if (getFilteredGridCells().get(offset).equals(getAdapterCells().get(offset))) {
                                    hideNewItemsPopup();
                                }
                                // When gridCells holds more cells than the adapter, the adapter is
                                // refreshed while the visible cell stays anchored on screen.
                                if (getFilteredGridCells().size() > getAdapterCells().size()) {
                                    updateGridSeamlessly();
                                }
                            }
                        });
                    }
                }
            }, new GridAdapter.OnItemClickListener() {
                @Override
                public void onElementClick(GridCell gridCell) {
                    showElement(gridCell);
                }
            });
        gridRecycler.setAdapter(gridAdapter);
        gridRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, auto-play is re-armed for 500 ms later and the first
                // visible position is saved for scroll analytics.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollHandler.removeCallbacks(autoPlayRunnable);
                    scrollHandler.postDelayed(autoPlayRunnable, 500);
                    saveScrollPosition();

                    // Hiding the prediction guidance overlay once scrolling stops
                    int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                    // Only cells between the first and last visible positions have their guidance
                    // overlay hidden; cells bound later are not touched here.
                    int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                    for (int i = firstVisible; i <= lastVisible; i++) {
                        RecyclerView.ViewHolder vh = gridRecycler.findViewHolderForAdapterPosition(i);
                        if (vh instanceof DefaultViewHolder) {
                            ((DefaultViewHolder) vh).hideGuidanceOverlay();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every vertical scroll is passed to the activity before the auto-play bookkeeping
                // below.
                getHomeActivity().onScrolledVertically(dy);

                // Checking if the direction has changed since the last scroll event
                if (scrollOffset * dy < 0) {
                    // e.g. after scrolling down 150 px, a 20 px upward step gives 150 × -20 < 0,
                    // so the count restarts and only the new direction is measured.
                    scrollOffset = 0;
                }

                // Adding the y delta from this event to the current offset
                scrollOffset += dy;

                // Re-checks auto-play whenever the user scrolls (up or down) past the threshold
                if (Math.abs(scrollOffset) > scrollThreshold) {
                    // e.g. with a threshold of 192, steps of 100 and 100 px downward reach 200, so
                    // auto-play is re-armed and the offset starts again from 0.
                    scrollHandler.removeCallbacks(autoPlayRunnable);
                    scrollHandler.postDelayed(autoPlayRunnable, 500);
                    scrollOffset = 0;
                }
            }
        });
        // Any change of the grid's bounds, such as the tablet detail panel opening or the
        // contestant panel resizing, re-arms auto-play for the new layout.
        gridRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollHandler.removeCallbacks(autoPlayRunnable);
                scrollHandler.postDelayed(autoPlayRunnable, 500);
            }
        });
        // Focus gained resumes the grid player, passing whether a detail pane is open; focus lost
        // pauses it.
        gridRecycler.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    VideoHelper.getGridVideoPlayer().resume(detailsOpen);
                } else {
                    VideoHelper.getGridVideoPlayer().pause();
                }
            }
        });

        gridRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView,
                                                 @NonNull MotionEvent motionEvent) {
                // Only interception is customised: LatestHelper decides whether the grid takes the
                // gesture from its children, such as an ad scroller cell, and the other two
                // callbacks do nothing.
                return LatestHelper.adScrollerInterceptTouchHandler(recyclerView, motionEvent);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView,
                                     @NonNull MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // Posting waits until the grid has been attached and laid out, so the first auto-play
        // check sees real cell views.
        gridRecycler.post(new Runnable() {
            @Override
            public void run() {
                scrollHandler.removeCallbacks(autoPlayRunnable);
                scrollHandler.postDelayed(autoPlayRunnable, 500);
            }
        });
        // Tapping the popup shows all pending cells at once and scrolls to the top so the new
        // cells are seen.
        popupNewItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridAdapter.setGridCells(getFilteredGridCells());
                gridScrollTop();
                hideNewItemsPopup();
            }
        });

        // The tablet right column placeholder image is loaded at full screen size.
        if (RMApplication.isTablet) {
            DisplayMetrics metrics = DeviceTools.getDeviceMetrics(getActivity());
            Picasso.with(getActivity())
                    .load(UrlTools.fixUrl(AppSetup.getString("tablet_grid_right_columt_background_image")))
                    .resize(metrics.widthPixels, metrics.heightPixels)
                    .into((ImageView) v.findViewById(R.id.tablet_content_placeholder));
        }

        initContestantFilter();

        // Resume grid playback when back on the top level, pause it otherwise
        if (isAdded()) {
            // Registered on the activity's fragment manager, so it reacts to the activity's back
            // stack rather than this fragment's child fragments: an empty stack means the grid is
            // on top and resumes, anything else pauses it.
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (isAdded()) {
                            // isAdded is checked again inside the callback because the listener
                            // can fire after this fragment is detached.
                            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                resumeGridPlayback();
                            } else {
                                pauseGridPlayback();
                            }
                        }
                    }
                });
        }
        // initTabs returns early when AppSetup has no tab list, leaving tabLayout null; methods
        // such as isDiscoverTabOpen, onDetailsClosed and initTabIndicators check for that.
        List<AppSetup.LatestMenuTab> tabs = AppSetup.getLatestMenuTabs();
        initTabs(v, tabs);
        initTabIndicators();

        if (RMApplication.isTablet) {
            refreshTimer.cancel();
            refreshTimer = new Timer();
            // The shared refreshTask is wrapped because a TimerTask can be scheduled only once; a
            // fresh wrapper lets a recreated view schedule it again. It first runs after 500 ms
            // and then every 1000 ms.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    refreshTask.run();
                }
            }, 500, 1000);
        }
    }

    // Sets a gradient background on each tab indicator

    public final void initTabIndicators() {
        int startColour = getResources().getColor(R.color.theme_global_top_nav_indicator_gradient_start_colour);
        int endColour = getResources().getColor(R.color.theme_global_top_nav_indicator_gradient_end_colour);
        // Colours are read before this check, so the theme colour resources are needed even when
        // there are no tabs.
        if (tabLayout == null) {
            return;
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = tabLayout.getTabAt(i).getCustomView();
            // Each tab gets its own drawable so the indicators do not share one drawable's bounds
            // and state.
            GradientDrawable indicator = new GradientDrawable();
            indicator.setColors(new int[]{startColour, endColour});
            indicator.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            tabView.findViewById(R.id.indicator).setBackground(indicator);
        }
    }

    /**
     * Called at the end of every notifyGrid so the load-more progress cell disappears once a page
     * has been merged, whether or not it added cells.
     */
    public final void hideLoadMoreProgress() {
        gridAdapter.removeProgressCell();
        gridAdapter.setLoaded();
    }

    /**
     * Used from LViS callbacks, which may run off the main thread; the pane is removed only while
     * this fragment is the activity's current one.
     */
    public final void closeSSTOOnUiThread() {
        final HomeActivity activity = getHomeActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.getCurrentFragment() instanceof LatestFragment) {
                    if (isSSTOFragmentOpen()) {
                        removeSSTOFragment();
                    }
                }
            }
        });
    }

    /**
     * Same pattern as closeSSTOOnUiThread; the GTL pane is removed with its fade animation.
     */
    public final void closeGTLOnUiThread() {
        final HomeActivity activity = getHomeActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.getCurrentFragment() instanceof LatestFragment) {
                    if (isGTLFragmentOpen()) {
                        removeGTLFragment(true);
                    }
                }
            }
        });
    }

    /**
     * Pauses the shared grid video player and, when the GTL pane is a GridWebviewFragment, that
     * pane's web view too.
     */
    public final void pauseGridPlayback() {
        VideoHelper.getGridVideoPlayer().pause();
        if (gtlFragment != null && gtlFragment instanceof GridWebviewFragment) {
            ((GridWebviewFragment) gtlFragment).pauseWebView();
        }
    }

    /**
     * Auto-play is re-armed only while the activity's current tab is "latest"; the GTL web view is
     * resumed whatever the tab.
     */
    public final void resumeGridPlayback() {
        if (getHomeActivity() != null && getHomeActivity().isCurrentTab("latest")) {
            // No auto-play while a recommended videos or see-all screen covers the grid on phones
            if (!RMApplication.isTablet && (recommendedFragment != null || seeAllFragment != null)) {
                return;
            }
            scrollHandler.removeCallbacks(autoPlayRunnable);
            scrollHandler.postDelayed(autoPlayRunnable, 500);
        }
        if (gtlFragment != null && gtlFragment instanceof GridWebviewFragment) {
            ((GridWebviewFragment) gtlFragment).resumeWebView();
        }
    }

    /**
     * On phones nothing scrolls while a detail pane covers the grid; tablets scroll regardless,
     * since the grid stays visible beside the pane.
     */
    public void gridScrollTop() {
        if (gridLayoutManager != null
                && (getDetailFragment() == null || RMApplication.isTablet)) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(gridRecycler.getContext()) {

                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Returns milliseconds per pixel; at 480 dpi this is 5 / 480 ≈ 0.0104 ms per
                    // pixel, so scrolling 4800 px back to the top takes about 50 ms.
                    return 5f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(0);
            gridLayoutManager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Delegates to DiscoverFragment only when the discover tab is selected; the cast relies on
     * discoverFragment having been created by showDiscoverFragment.
     */
    public void discoverScrollTop() {
        if (discoverFragment != null
                && isDiscoverTabOpen()) {
            ((DiscoverFragment) discoverFragment).scrollTop();
        }
    }

    /**
     * The instanceof check makes this a no-op before the discover tab has first been shown.
     */
    public void initDiscoverFragment() {
        Fragment fragment = discoverFragment;
        if (fragment != null && fragment instanceof DiscoverFragment) {
            ((DiscoverFragment) fragment).init();
        }
    }

    /**
     * Returns true only when a phone see-all pane was actually removed, telling the caller the
     * back action was consumed. On tablets the pane stays, only the reaction bar is shown again,
     * and the result is false.
     */
    public boolean closeSeeAllFragment() {
        if (RMApplication.isTablet) {
            changeEmojisVisibility(true);
        }
        // On tablets the see-all pane lives in the detail container and is replaced by the next
        // pane instead of being removed here.
        boolean ret = seeAllFragment != null && !RMApplication.isTablet;
        if (ret) {
            getChildFragmentManager().beginTransaction().remove(seeAllFragment).commitAllowingStateLoss();
            seeAllFragment = null;
        }
        resumeGridPlayback();
        setActivityHeader();
        return ret;
    }

    /**
     * Closes a detail pane opened from a see-all list; the check for exactly three child fragments
     * is how it recognises that situation, and the result tells the caller whether anything was
     * removed.
     */
    public boolean closeDetailInSeeAllFragment() {
        boolean ret = false;
        if (getChildFragmentManager().getFragments().size() == 3) {
            Fragment detailFragment = getChildFragmentManager().findFragmentById(R.id.detail_container);
            ret = seeAllFragment != null && detailFragment != null;
            if (ret) {
                getChildFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
            }
        }
        setActivityHeader();
        return ret;
    }

    /**
     * Removes every BaseReactFragment child, drops the GTL pane, hides the reaction bar, then runs
     * onDetailsClosed to refresh the grid and resume playback before setting the header.
     */
    public void closeDetailFragment() {
        innerElementOpen = false;

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof BaseReactFragment) {
                    getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                    updateCloseLabels();
                }
                removeGTLFragment(false);
            }
        }
        // Cleared after the loop so getDetailFragment reports no pane, which lets
        // handleBackPressed and closeDetailElementOrScrollFeedUp fall back to scrolling.
        detailFragment = null;

        emojisLayout.setVisibility(View.GONE);
        onDetailsClosed();
        setActivityHeader();
    }

    /**
     * Returns true only when a phone recommended-videos pane was removed; on tablets that pane
     * sits in the detail container and is left in place.
     */
    public boolean closeRecommendedVideoFragment() {
        boolean ret = recommendedFragment != null && !RMApplication.isTablet;
        if (ret) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .remove(recommendedFragment)
                    .commitAllowingStateLoss();
            recommendedFragment = null;
            resumeGridPlayback();
        }
        setActivityHeader();

        return ret;
    }

    /**
     * Returns whether a filter pane was open, so a back handler can consume the press by closing
     * it.
     */
    public boolean removeFilterFragment() {
        boolean ret = filterFragment != null;
        if (ret) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    .remove(filterFragment).commitAllowingStateLoss();
            filterFragment = null;
        }
        return ret;
    }

    /**
     * Always marks details as closed and refreshes the grid, even when no SSTO pane was open.
     */
    public void removeSSTOFragment() {
        innerElementOpen = false;
        onDetailsClosed();
        MLog.d(LOG_TAG, "removeSSTOFragment");
        if (sstoFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(sstoFragment)
                    .commitAllowingStateLoss();
            // The close observer is detached before the reference is dropped so a late close
            // signal from the removed pane does not call this method again.
            sstoFragment.setCloseObserver(null);
            sstoFragment = null;
        }
    }

    /**
     * With animate false, no transition is run; closeDetailFragment uses that so the GTL pane
     * disappears together with the React detail pane.
     */
    public void removeGTLFragment(boolean animate) {
        innerElementOpen = false;
        onDetailsClosed();
        MLog.d(LOG_TAG, "removeGTLFragment");
        if (gtlFragment != null) {
            int first = animate ? R.anim.fade_in : 0;
            int second = animate ? R.anim.fade_out : 0;
            getChildFragmentManager().beginTransaction()
                .setCustomAnimations(first, second)
                .remove(gtlFragment)
                .commitAllowingStateLoss();
            gtlFragment = null;
        }
    }

    /**
     * Opens a GridWebviewFragment for a gallery, article or video element. On tablets it goes into
     * the detail container, added on top with addMode or replacing what is there; on phones it is
     * added over the grid root with addMode, otherwise into the SSTO container.
     */
    public void showGridWebViewFragment(Element element, String url, boolean addMode) {
        MLog.d(LOG_TAG, "showGridWebViewFragment url: " + url);
        gtlFragment = GridWebviewFragment.newInstance(url);
        // Only phones count this as an inner element covering the grid; the scroll depth reached
        // so far is reported before it is covered.
        if (!RMApplication.isTablet) {
            innerElementOpen = true;
            sendScrollAnalytics();
        }

        onDetailsOpened(element);
        if (RMApplication.isTablet) {
            FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out);
            if (addMode) {
                transaction.add(R.id.detail_container, gtlFragment);
            } else {
                transaction.replace(R.id.detail_container, gtlFragment);
                // Replacing the detail container removes a see-all pane shown there, so the
                // reference is cleared to match.
                seeAllFragment = null;
            }
            transaction.commitAllowingStateLoss();
            // The detail container is given the grid layout's current height so the web pane lines
            // up with the grid; the log line records the value used.
            if (getView() != null && isAdded()) {
                View detailView = getView().findViewById(R.id.detail_container);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    detailView.getLayoutParams();
                params.height =
                    getView().findViewById(R.id.grid_layout).getHeight();
                detailView.setLayoutParams(params);
                MLog.d(LOG_TAG, "showGridWebViewFragment params.height: "
                    + params.height);
            }
        } else {
            // Phones stack the web pane either over the whole grid root or in the SSTO container,
            // depending on addMode.
            int resId = addMode ? R.id.grid_root_layout : R.id.ssto_fragment_container;
            getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .add(resId, gtlFragment)
                .commitAllowingStateLoss();
        }
    }

    /**
     * Shows the element's SSTO page full screen, replacing any pane in the SSTO container; the
     * pane's close signal comes back through the observer to removeSSTOFragment.
     */
    public void showSSTOFragment(final Element element) {
        if (RMApplication.reactBridge != null) {
            // The React bridge is told first, when one exists, before any state changes here.
            RMApplication.reactBridge.sendSSTOWillShow();
        }
        innerElementOpen = true;
        sendScrollAnalytics();
        onDetailsOpened(element);
        // The URL comes from the element through LViSBridge's parser and is passed unchanged to
        // the web pane.
        String url = LViSBridge.Parser.getSSTOUrl(element);
        MLog.d(LOG_TAG, "showSSTOFragment url=" + url);
        sstoFragment = AdvancedWebviewFragment.newInstance(url, false, false);
        sstoFragment.setCloseObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                removeSSTOFragment();
            }
        });
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container, sstoFragment, AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Unlike showGridWebViewFragment, this always replaces the SSTO container on both device
     * types, using an AdvancedWebviewFragment.
     */
    public void showGTLFragment(Element element) {
        String url = LViSBridge.Parser.getGTLUrl(element);
        MLog.d(LOG_TAG, "showGTLFragment url: " + url);
        if (!RMApplication.isTablet) {
            innerElementOpen = true;
            sendScrollAnalytics();
        }
        onDetailsOpened(element);
        gtlFragment = AdvancedWebviewFragment.newInstance(url, false, true);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container, gtlFragment, AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * The filter pane slides up into its own container; removeFilterFragment slides it back down.
     */
    public void showFilterFragment() {
        filterFragment = new FilterFragment();
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.filter_fragment_container, filterFragment, FilterFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Runs only when the active cell is a video element. Every other pane is closed first so the
     * recommended list is the only pane, then it goes into the detail container on tablets or over
     * the grid on phones, with grid playback paused.
     */
    public void showRecommendedVideoFragment() {
        if (activeCell != null && LViSBridge.isVideoElement(activeCell.getElement())) {
            // These close calls each refresh the header and can resume playback; the final
            // setActivityHeader fixes the header for the new pane.
            closeSeeAllFragment();
            closeRecommendedVideoFragment();
            closeDetailFragment();
            removeSSTOFragment();
            removeGTLFragment(false);
            recommendedFragment = new RecommendedVideosFragment();
            recommendedFragment.setEndedVideo(activeCell);
            if (RMApplication.isTablet) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, recommendedFragment)
                        .commit();
            } else {
                pauseGridPlayback();
                getChildFragmentManager().beginTransaction()
                        .add(R.id.grid_root_layout, recommendedFragment)
                        .commit();
            }
            setActivityHeader();
        }
    }

    /**
     * Shows a Discover see-all list for one section and records either a recommended or a discover
     * see-all click for that section name.
     */
    public void showSeeAllFragment(Map<String, List<DiscoverElement>> elements, String title, String type,
                                   boolean isRecommendedVideo, String sectionName) {
        if (!RMApplication.isTablet) {
            closeSeeAllFragment();
            pauseGridPlayback();
        } else {
            changeEmojisVisibility(false);
        }
        // On phones any previous see-all pane was removed above, so at most one is stacked over
        // the grid; tablets replace the detail container instead.
        seeAllFragment = DiscoverSeeAllFragment.newInstance(elements, title, type, sectionName);
        seeAllFragment.setIsRecommendedVideo(isRecommendedVideo);
        // Phones slide the pane in from the right, tablets fade it.
        int enter = !RMApplication.isTablet ? R.anim.slide_in_right : android.R.anim.fade_in;
        int exit = !RMApplication.isTablet ? R.anim.slide_out_left : android.R.anim.fade_out;
        if (RMApplication.isTablet) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enter, exit)
                    .replace(R.id.detail_container, seeAllFragment)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enter, exit)
                    .add(R.id.grid_root_layout, seeAllFragment)
                    .commit();
        }
        setActivityHeader();
        if (isRecommendedVideo) {
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getRecommendedSeeAllClick(sectionName));
        } else {
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getDiscoverSeeAllClick(sectionName));
        }
    }

    /**
     * Has no effect when reactions are disabled in the app config.
     */
    public void changeEmojisVisibility(boolean visible) {
        if (!reactionsEnabled) {
            return;
        }
        emojisLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives absolute scroll positions and works on the change since the last call. The test
     * comes before the accumulation, so a threshold crossed by this call acts on the next one:
     * e.g. with the bar shown and deltas of 4, 4 and 4, scrollDelta reaches 12 and the fourth call
     * hides it.
     */
    public void onScrolledVertically(double scrollY) {
        double delta = scrollY - lastScrollY;
        lastScrollY = scrollY;
        // The ±10 thresholds give hysteresis so small jitters do not toggle the reaction bar.
        if (scrollDelta > 10 && headerVisible) {
            showDown();
            headerVisible = false;
            scrollDelta = 0;
        } else if (scrollDelta < -10 && !headerVisible) {
            showUp();
            headerVisible = true;
            scrollDelta = 0;
        }
        // Accumulates movement only while it continues in the current direction
        if (headerVisible && delta > 0 || !headerVisible && delta < 0) {
            // Movement against the current state is ignored rather than subtracted, so scrollDelta
            // only grows toward the next toggle.
            scrollDelta = (int) (scrollDelta + delta);
        }
    }

    /**
     * Slides the reaction bar down by 1.2 times its height, e.g. a 75 px bar moves 90 px, enough
     * to clear the screen edge.
     */
    public void showDown() {
        if (!reactionsEnabled) {
            return;
        }
        // A bar that has not been measured yet has height 0, and animating it would do nothing, so
        // the call is skipped.
        if (emojisLayout.getHeight() > 0) {
            emojisLayout.animate().setDuration(500).translationY(emojisLayout.getHeight() * 1.2f);
        }
    }

    /**
     * Brings the reaction bar back to its resting position over 500 ms.
     */
    public void showUp() {
        if (!reactionsEnabled) {
            return;
        }
        emojisLayout.animate().setDuration(500).translationY(0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tablet close-label refresh so it does not touch views of a destroyed layout.
        refreshTimer.cancel();
        MLog.d(LOG_TAG, "onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseGridPlayback();
        // Leaving the screen also reports how far the grid was scrolled, if that changed since the
        // last report.
        sendScrollAnalytics();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the resume runs after the current lifecycle pass, when the activity's current
        // tab and the grid layout are settled.
        new Handler().post(this::resumeGridPlayback);
        // Re-checks for a running promote-buzzer element and shows its dialog again if one is
        // running.
        checkRunningPromoteBuzzerElement(false);
    }

    /**
     * Phone-only reaction to reselecting the latest tab: a covering detail pane closes first;
     * otherwise the feed scrolls to the top.
     */
    public void closeDetailElementOrScrollFeedUp() {
        HomeActivity activity = getHomeActivity();
        if (!RMApplication.isTablet
                && activity != null
                && !activity.isFinishing()
                && activity.isLatestTabActive()) {
            if (getDetailFragment() == null) {
                scrollFeedsUp();
            } else {
                closeDetailFragment();
            }
        }
    }

    /**
     * Scrolls whichever feed is visible, the discover list or the grid, but only while the
     * activity's latest tab is active.
     */
    public void scrollFeedsUp() {
        HomeActivity activity = getHomeActivity();
        if (activity != null
                && activity.isLatestTabActive()) {
            if (isDiscoverTabOpen()) {
                discoverScrollTop();
            } else {
                gridScrollTop();
            }
        }
    }

    /**
     * True only when position 0 is the first visible item and its view starts at or below the top
     * edge, i.e. the list is not partly scrolled past its first cell.
     */
    public boolean scrollAtTheTop() {
        return gridLayoutManager.getItemCount() > 0
                && gridLayoutManager.findFirstVisibleItemPosition() == 0
                && gridLayoutManager.getChildAt(0).getY() >= 0f;
    }

    /**
     * Jumps without animation, unlike gridScrollTop.
     */
    public void scrollToTop() {
        gridLayoutManager.scrollToPosition(0);
    }

    /**
     * Lets the activity open an element that did not come from a grid tap, wrapping it in a square
     * cell first.
     */
    @Override
    public void onShowElementFromExternal(Event event, Element element) {
        GridCell gridCell = new GridCell(GridCell.Type.Square, event, element);
        gridCell.view();
        showElement(gridCell);
    }

    /**
     * The header shows a back action on phones while any covering pane is open, and the selfie
     * action otherwise; tablets always get the selfie action.
     */
    public void setActivityHeader() {
        if (getHomeActivity() == null) {
            return;
        }

        if (!RMApplication.isTablet
                && (((detailFragment != null) || isGTLFragmentOpen()
                || isSSTOFragmentOpen()) || (seeAllFragment != null) || (recommendedFragment != null))) {
            getHomeActivity().setHeaderAction(HomeActivity.HeaderAction.BACK);
        } else {
            getHomeActivity().setHeaderAction(HomeActivity.HeaderAction.SELFIE);
        }
    }

    /**
     * Guards against calls after detach or before the adapter exists, since onActiveElementRevoked
     * posts this call.
     */
    public void showNextDetailElementForTablet(int position) {
        if (!isAdded() || gridAdapter == null) {
            return;
        }
        gridAdapter.showNextDetailElementForTablet(position);
    }

    /**
     * Tablets only scroll, because their detail pane does not cover the grid.
     */
    @Override
    public void onTabReselected() {
        if (!RMApplication.isTablet) {
            closeDetailElementOrScrollFeedUp();
        } else {
            scrollFeedsUp();
        }
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPressed();
    }

    /**
     * Consumes back only on phones, on the latest tab, with the grid visible and no detail or GTL
     * pane, and only when the grid is scrolled down: the feed scrolls to the top and true is
     * returned; in every other case the caller handles back.
     */
    public final boolean handleBackPressed() {
        HomeActivity activity = getHomeActivity();
        if (!RMApplication.isTablet
                && activity != null
                && activity.isLatestTabActive()
                && !isDiscoverTabOpen()
                && getDetailFragment() == null
                && !isGTLFragmentOpen()
                && !scrollAtTheTop()) {
            scrollFeedsUp();
            return true;
        }
        return false;
    }

    /**
     * False without a tab layout; otherwise assumes it holds a selected tab whose tag is a String.
     */
    public boolean isDiscoverTabOpen() {
        return tabLayout != null && TabType.fromTag((String)(tabLayout.getTabAt(
                tabLayout.getSelectedTabPosition())).getTag()) == TabType.DISCOVER;
    }

    /**
     * Selects the first tab, which onTabSelected then handles, hiding the discover fragment and
     * resuming grid playback.
     */
    public void switchFromDiscoverToLatest() {
        if (tabLayout == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tabLayout.getTabAt(0).select();
        }
    }

    public BaseReactFragment getDetailFragment() {
        return detailFragment;
    }

    /**
     * Null when no cell has been opened or the cell has no element; onElementRevoked compares
     * revoked ids against this.
     */
    public String getActiveElementId() {
        return activeCell != null
                && activeCell.getElement() != null
                ? activeCell.getElement().getId() : null;
    }

    /**
     * Returns the adapter's list as it is, so notifyGrid and the auto-update listener can compare
     * it with the filtered gridCells.
     */
    public List<GridCell> getAdapterCells() {
        return gridAdapter.getGridCells();
    }

    /**
     * Picks the 24+ events out of all subscribed events, keeps those the topics helper lets
     * through, and sorts them by duration; subscribe searches these for elements that the
     * subscribed event itself does not supply.
     */
    public List<Event> getLatest24PlusEvents() {
        List<Event> latest24PlusEvents = new ArrayList<>();
        for (Event event : events) {
            if (LViSBridge.isLatest24PlusEvent(event)) {
                latest24PlusEvents.add(event);
            }
        }
        List<Event> filteredEvents = topicsHelper.filterEvents(latest24PlusEvents);
        LatestHelper.sortLatestEventsByDuration(filteredEvents);
        return filteredEvents;
    }

    /**
     * Hides but keeps the discover fragment, so its state survives switching back to the latest
     * tab.
     */
    public final void hideDiscoverFragment() {
        if (discoverFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in_latest_tab, R.anim.slide_out_left_lates_tab)
                    .hide(discoverFragment).commit();
        }
    }

    /**
     * Uses the default property animation; the popup stays laid out, only moved out of sight.
     */
    public final void hideNewItemsPopup() {
        popupNewItems.animate().translationY(emojisHideOffset);
    }

    /**
     * Avoids a redundant setVisibility call, and the relayout it could cause, when the view is
     * already visible.
     */
    public final void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public final void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public final boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Forces an auto-update notify, which shows the no-data background when the filtered list is
     * empty.
     */
    public final void notifyNoData() {
        MLog.d(LOG_TAG, "notifyNoData");
        notifyGridOnUiThread(true);
    }

    /**
     * The details flag and the ElementStateListener are cleared before the tabLayout check, so
     * closing a pane is recorded even when no tabs were configured.
     */
    public final void onDetailsClosed() {
        detailsOpen = false;
        ElementStateListener.INSTANCE.setDetailsAreOpen(false, null);
        // Without tabs, the grid is neither refreshed nor resumed here.
        if (tabLayout == null) {
            return;
        }

        // The grid is refreshed so cells that arrived while the pane was open appear at once.
        updateGrid();
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (tab == null) {
            return;
        }
        TabType tabType = TabType.fromTag((String) tab.getTag());
        // Playback resumes only on the latest tab; a discover tab or an unknown tag leaves the
        // grid paused.
        if (tabType == null || tabType == TabType.DISCOVER) {
            return;
        }
        resumeGridPlayback();
    }

    public boolean isGTLFragmentOpen() {
        return gtlFragment != null;
    }

    /**
     * Returns the GTL pane's handleBack result, which lets back navigate inside that pane; with no
     * GTL pane it returns false.
     */
    public boolean isGTLFragmentCanGoBack() {
        AdvancedWebviewFragment fragment = gtlFragment;
        if (fragment != null) {
            return fragment.handleBack();
        }
        return false;
    }

    /**
     * Sets or clears the contestant filter and refreshes the grid at once. A tag with no matching
     * contestant leaves the label unchanged, while null shows the default label.
     */
    public void setTag(String tag) {
        contestantTag = tag;
        if (contestantTag != null) {
            AppSetup.Contestant contestant = AppSetup.getContestantByTag(contestantTag);
            if (contestant != null) {
                contestantFilterName.setText(contestant.name);
            }
        } else {
            if (contestantFilterName != null) {
                contestantFilterName.setText(AppSetup.getString("default_contestant_grid_label"));
            }
        }
        notifyGrid(true);
    }

    /**
     * Returns the text between "videoId=" and the next "&" in the URL, or null for an empty URL or
     * no such match. With several matches the loop keeps the last one, e.g.
     * "a?videoId=x1&videoId=x2&b" gives "x2".
     */
    public final String extractVideoId(String youtubeUrl) {
        if (TextUtils.isEmpty(youtubeUrl)) {
            return null;
        }
        String videoID = null;
        String key = "videoId=";
        // Both delimiters are quoted so they match literally, and the lazy group stops at the
        // first "&" after the key.
        String pattern = Pattern.quote(key) + "(.*?)" + Pattern.quote("&");
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(youtubeUrl);
        while (m.find()) {
            videoID = m.group(1);
        }
        return videoID;
    }

    public boolean isSSTOFragmentOpen() {
        return sstoFragment != null;
    }

    /**
     * A filter pane is open while the reference is set; showSSTOPromoOnUiThread will not cover it
     * with a promo.
     */
    public boolean isFilterOpen() {
        return filterFragment != null;
    }

    /**
     * Opens or closes the contestant panel with a 333 ms resize and turns the arrow icon through
     * 180 degrees in step; the panel is made visible when the opening animation starts and hidden
     * when the closing one ends.
     */
    public final void toggleContestantFilter() {
        if (isAnimating) {
            return;
        }

        // The grid container's current height is handed to the resize animation as the panel's
        // full size.
        int finalHeight = gridContainer.getHeight();
        Animation animation;
        RotateAnimation rotate;
        // Visibility decides the direction: a panel that is not visible opens, a visible one
        // closes.
        if (contestantsScroll.getVisibility() != View.VISIBLE) {
            animation = new AnimationTools.ResizeAnimation(contestantsScroll, finalHeight, 0);
            animation.setDuration(333);
            contestantsScroll.startAnimation(animation);
            ((ScrollView) contestantsScroll).scrollTo(0,0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    contestantsScroll.setVisibility(View.VISIBLE);
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Both rotations pivot on the icon's centre; fill-after keeps the icon at its end
            // angle after the animation.
            rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        } else {
            animation = new AnimationTools.ResizeAnimation(contestantsScroll, 0, finalHeight);
            animation.setDuration(333);
            contestantsScroll.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contestantsScroll.setVisibility(View.GONE);
                    isAnimating = false;
                }
            });

            rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        rotate.setDuration(333);
        rotate.setFillAfter(true);
        rotate.setFillEnabled(true);
        rotate.setInterpolator(new LinearInterpolator());
        contestantFilterIcon.startAnimation(rotate);
        // Animation listeners have not run yet at this point, so visibility still shows the state
        // before the toggle: opening the panel stops the grid player, closing it resumes playback.
        if (contestantsScroll.getVisibility() == View.VISIBLE) {
            VideoHelper.getGridVideoPlayer().resume(detailsOpen);
        } else {
            VideoHelper.getGridVideoPlayer().stop();
        }
    }

    /**
     * Rebuilds the contestant panel from scratch, putting an all-contestants entry with a null tag
     * first and laying entries out two per row. e.g. four contestants shown in the filter plus the
     * all entry make five items, so three rows, the last padded with an empty view.
     */
    public final void initContestantFilter() {
        contestantFilterContainer.removeAllViews();
        List<AppSetup.Contestant> contestants = new ArrayList<>();
        // Only contestants flagged to appear in the filter are listed; their order follows
        // AppSetup.getContestants.
        for (AppSetup.Contestant contestant : AppSetup.getContestants()) {
            if (contestant.show_in_filter) {
                contestants.add(contestant);
            }
        }
        // All Contestants item to be shown always first
        AppSetup.Contestant contestant = new AppSetup.Contestant();
        contestant.name = AppSetup.getString("default_contestant_filter_label");
        contestant.tag = null;
        // The entry with a null tag clears the filter when tapped, through setTag(null).
        contestants.add(0, contestant);
        // Creating rows
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_large);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = padding;
        // Width 0 with weight 0.5 gives each item half of the row, so a row with one real item
        // keeps the same item size as a full row.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        itemParams.rightMargin = padding;
        LinearLayout row;
        // Steps two at a time; the inner loop fills the second slot with an empty view when the
        // list length is odd.
        for (int i = 0; i < contestants.size(); i = i + 2) {
            row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = i; j < i + 2; j++) {
                if (j < contestants.size()) {
                    row.addView(createContestantView(contestants.get(j)), itemParams);
                } else {
                    View emptyView = new View(getActivity());
                    row.addView(emptyView, itemParams);
                }
            }
            contestantFilterContainer.addView(row, rowParams);
        }
    }

    /**
     * Builds one panel entry: contestants load their own image, the all entry loads the default
     * icon, and tapping applies the tag and closes the panel.
     */
    public final View createContestantView(final AppSetup.Contestant contestant) {
        View view = View.inflate(getContext(), R.layout.view_contestant_filter_item, null);
        ImageView itemBackground = (ImageView) view.findViewById(R.id.item_background);
        ((TextView) view.findViewById(R.id.item_text)).setText(contestant.name);
        if (contestant.tag != null) {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(contestant.image)).into(itemBackground);
            // Contestants whose state is "out" are shown in black and white with the item
            // background greyed through a colour filter.
            if ("out".equals(contestant.state)) {
                BitmapTools.makeImageBlackWhite(itemBackground);
                view.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(AppSetup.getString("default_contestant_icon"))).into(itemBackground);
        }
        // setTag runs before the toggle, so the grid is refreshed for the new filter while the
        // panel closes.
        view.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTag(contestant.tag);
                toggleContestantFilter();
            }
        });
        return view;
    }

    public boolean isAnyInnerElementOpened() {
        return innerElementOpen;
    }

    /**
     * Appends a newly arrived event and subscribes to it. Because pages count from the end of
     * events, page is advanced first to keep later pages pointing at the same older events: with
     * [A, B] loaded to page 0, adding C sets page to 1, subscribe(0) loads C, and the next
     * loadMore, page 2, loads A.
     */
    @Override
    public void setEvent(Event event) {
        MLog.d(LOG_TAG, "setEvent event=" + (event != null ? event.getName() : "null"));

        events.add(event);
        this.page++;
        subscribe(0);
    }

    // Binding to LViS

    public void subscribe(int page, final Event event) {
        // The page is passed in only to decide where the new cells go and which previous event
        // bounds the pending elements; the event itself was chosen by subscribe(int).
        MLog.d(LOG_TAG, "subscribe page=" + page + " event=" + event.getName());

        // The result handling below runs in LViS's callback, which is why the grid is notified
        // through notifyGridOnUiThread.
        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A success clears any earlier failure, so subscribeToMissingEvents will not retry
                // this page.
                subscribeFailed = false;

                // Each element of the page history is paired with the event it is shown under: the
                // subscribed event when the element is in its history with a subscribed topic,
                // otherwise the first filtered 24+ event that has it with a subscribed topic;
                // elements that match neither are dropped.
                List<Element> history = getHistoryForPage(page, event);
                List<Event> filteredLatest24PlusEvents = getLatest24PlusEvents();
                List<Pair<Event, Element>> eventPairs = new ArrayList<>();

                List<Element> eventHistory = event.getHistory();
                for (Element element : history) {
                    // First check the subscribed event's history and whether the user switched on its topics
                    if (eventHistory.contains(element) &&
                        topicsHelper.hasSubscribedTopics(element, event)) {
                        eventPairs.add(new Pair<>(event, element));
                        // Otherwise look for the element in the 24+ latest events with switched on topics
                    } else {
                        for (Event e : filteredLatest24PlusEvents) {
                            if (e.getHistory().contains(element)&&
                                topicsHelper.hasSubscribedTopics(element, e)) {
                                eventPairs.add(new Pair<>(e, element));
                                break;
                            }
                        }
                    }
                }
                // Page 0 holds the newest event, so its cells go in front; older pages are
                // appended below.
                List<GridCell> cells = GridHelper.wrapHistoryElements(eventPairs);
                if (page == 0) {
                    gridCells.addAll(0, cells);
                } else {
                    gridCells.addAll(cells);
                }

                // The pinned element is placed after the new cells are merged, so pinning is
                // applied to the final list and the grid is notified only once it is done.
                configurePinnedElement(new GridHelper.IConfigurePinnedElementCallback() {
                    @Override
                    public void onConfigured(boolean success) {
                        MLog.d(LOG_TAG, "subscribed event=" + event.getName() + " history=" + history.size() + " gridCells=" + gridCells.size());
                        notifyGridOnUiThread(true);
                    }
                });

                // From here on the event's published, updated and revoked elements reach gridCells
                // through registerEventCallback.
                registerEventCallback(event);
                checkRunningPromoteBuzzerElement(false);
            }

            @Override
            public void onFailure(String error) {
                MLog.d(LOG_TAG, "onFailure error=" + error);
                // Only the flag is set; no notify happens, so the grid keeps what it had until
                // subscribeToMissingEvents retries.
                subscribeFailed = true;
            }
        });
    }

    // Builds the history shown for an event page, moving elements of 24+ events into the
    // pending list and taking back those published after the previous event ended
    public final List<Element> getHistoryForPage(final int page, final Event event) {
        // An event whose start time, in seconds, is still in the future contributes nothing yet.
        if (event.getStartAt() > System.currentTimeMillis() / 1000) {
            return new ArrayList<>();
        }

        // The previous event is the one after it in paging order, one index lower. e.g. with three
        // events, page 0 compares with index 1 and page 1 with index 0, while page 2 has none and
        // uses the event itself.
        Event previousEvent = events.size() >= (page + 2) ?
                events.get(events.size() - 2 - page) : event;
        long previousEventEndAt = previousEvent.getEndAt();

        List<Element> history = event.getHistory();
        // A 24+ event's elements are not shown under it; they are moved into pendingElements for
        // latest events to take.
        if (LViSBridge.isLatest24PlusEvent(event)) {
            pendingElements.addAll(history);
            history.clear();
        }

        List<Element> filteredFromPending = new ArrayList<>();
        // A latest event takes the pending elements published at or after the previous event's
        // end, i.e. those that fall within its own time.
        if (LViSBridge.isLatestEvent(event)) {
            for (Element pending : pendingElements) {
                if (pending.getPublishedAt() >= previousEventEndAt) {
                    filteredFromPending.add(pending);
                }
            }
        }

        // Taken elements are removed from pending so no element is placed under two events.
        history.addAll(filteredFromPending);
        pendingElements.removeAll(filteredFromPending);
        // The event at index 0, the last page, takes whatever is still pending so no pending
        // element is left unshown.
        if (events.indexOf(event) == 0) {
            history.addAll(pendingElements);
        }

        // Sorts newest first, comparing publish times directly.
        Collections.sort(history, new Comparator<Element>() {
            @Override
            public int compare(Element e1, Element e2) {
                return Long.compare(e2.getPublishedAt(), e1.getPublishedAt());
            }
        });

        // Push-notification elements are left out of the grid here, just as onElementPublished
        // skips them.
        List<Element> result = new ArrayList<>();
        for (Element e : history) {
            if (LViSBridge.isPushNotificationElement(e)) {
                continue;
            }
            result.add(e);
        }
        return result;
    }


    public void showElement(GridCell gridCell) {
        showElement(gridCell, false);
    }

    /**
     * Routes a tapped cell by element type: podcasts open an external viewer, galleries and
     * articles with a chromeless URL open a web pane, videos go to the video player helper, GTL
     * and player-layer elements have their own screens, and the other known types open a React
     * detail pane.
     */
    public void showElement(final GridCell gridCell, final boolean addMode) {
        // Taps within 600 ms of the last accepted one are dropped on phones, so a double tap
        // cannot stack two panes.
        if (!RMApplication.isTablet && SystemClock.elapsedRealtime() - lastClickTime < 600) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Set before any routing, so even a podcast or video becomes the active cell for
        // getActiveElementId and the recommended-videos pane.
        activeCell = gridCell;
        // Click and view analytics are sent for articles, galleries and videos before deciding how
        // to open them.
        trackElementAnalytics(gridCell.getElement());
        // The podcast URL is handed to the system as an ACTION_VIEW intent; this fragment opens no
        // pane for it.
        if (LViSBridge.isPodcastElement(gridCell.getElement())) {
            if (getContext() == null) {
                return;
            }
            String url = LViSBridge.Parser.getPodcastUrl(gridCell.getElement());
            Intent podcastIntent = new Intent(Intent.ACTION_VIEW);
            podcastIntent.setData(Uri.parse(url));
            if (getActivity() != null) {
                getActivity().startActivity(podcastIntent);
            }
            return;
        }
        // A gallery or article without a chromeless URL falls through to its React detail pane
        // further down.
        if (LViSBridge.isGalleryElement(gridCell.getElement())
            || LViSBridge.isArticleElement(gridCell.getElement())) {
            String url = LViSBridge.Parser.getChromelessUrl(gridCell.getElement());
            if (!TextUtils.isEmpty(url)) {
                showGridWebViewFragment(gridCell.getElement(), url, addMode);
                return;
            }
        }
        // The callback passed to the helper opens the element's chromeless URL in a grid web pane,
        // keeping this call's addMode.
        if (LViSBridge.isVideoElement(gridCell.getElement())) {
            final Element element = gridCell.getElement();
            if (getActivity() != null) {
                videoplayerHelper.openVideo(
                    getActivity(),
                    element,
                    R.drawable.theme_video_video_play_icon,
                    R.drawable.theme_video_video_pause_icon,
                    () -> {
                        Element el = element;
                        String url = LViSBridge.Parser.getChromelessUrl(el);
                        showGridWebViewFragment(el, url, addMode);
                    });
            }
            return;
        }
        // GTL and player-layer elements return before the inner-element flag is set;
        // showGTLFragment sets it itself on phones.
        if (LViSBridge.isGTLElement(gridCell.getElement())) {
            showGTLFragment(gridCell.getElement());
            return;
        }
        if (LViSBridge.isPlayerLayerElement(gridCell.getElement())) {
            showPlayerLayer(gridCell.getElement());
            return;
        }
        // From here a React detail pane will cover the grid on phones, so the scroll depth is
        // reported first.
        if (!RMApplication.isTablet) {
            innerElementOpen = true;
            sendScrollAnalytics();
        }
        String analyticsName = null;

        // The first matching check wins, so an element matching several predicates opens the
        // earliest fragment in this chain; galleries and articles record no dynamic-view analytics
        // name.
        if (LViSBridge.isGalleryElement(gridCell.getElement())) {
            detailFragment = new GalleryFragment();
        } else if (LViSBridge.isArticleElement(gridCell.getElement())) {
            detailFragment = new ArticleFragment();
        } else if (LViSBridge.isSwiperElement(gridCell.getElement())) {
            detailFragment = new SwiperFragment();
            analyticsName = "swiper";
        } else if (LViSBridge.isRankingPollElement(gridCell.getElement())) {
            detailFragment = new RankingPollFragment();
            analyticsName = "ranking-poll";
        } else if (LViSBridge.isSwingometerElement(gridCell.getElement())) {
            detailFragment = new SwingometerFragment();
            analyticsName = "swingometer";
        } else if (LViSBridge.isRaterElement(gridCell.getElement())) {
            detailFragment = new RaterFragment();
            analyticsName = "rater";
        } else if (LViSBridge.isRater2Element(gridCell.getElement())) {
            detailFragment = new Rater2Fragment();
            analyticsName = "rater-2";
        } else if (LViSBridge.isQuizElement(gridCell.getElement())) {
            detailFragment = new QuizFragment();
            analyticsName = "quiz";
        } else if (LViSBridge.isMultiQuestionQuiz(gridCell.getElement())) {
            detailFragment = new MultiQuizFragment();
            analyticsName = "multiquiz";
        } else if (LViSBridge.isAuditionGameElement(gridCell.getElement())) {
            detailFragment = new AuditionGameFragment();
            analyticsName = "audition_game";
        } else if (LViSBridge.isAttributeRaterScoreElement(gridCell.getElement())) {
            detailFragment = new AttributeRaterScoreFragment();
            analyticsName = "attribute_rater_score";
        } else if (LViSBridge.isAttributeRaterBinaryElement(gridCell.getElement())) {
            detailFragment = new AttributeRaterBinaryFragment();
            analyticsName = "attribute_rater_binary";
        } else if (LViSBridge.isLivePlayResults(gridCell.getElement())) {
            detailFragment = new LiveGameResultsFragment();
            analyticsName = "live_play_results";
        } else if (LViSBridge.isPollElement(gridCell.getElement())) {
            detailFragment = new PollFragment();
            analyticsName = "poll";
        } else if (LViSBridge.isPredictionElement(gridCell.getElement())) {
            detailFragment = new PredictionFragment();
            analyticsName = "prediction";
        } else if (LViSBridge.isPersonalityQuizElement(gridCell.getElement())) {
            detailFragment = new PersonalityQuizFragment();
            analyticsName = "personalityquiz";
        }

        // Tracks the element view
        if (detailFragment != null) {
            // The dynamic view event is sent only for types given an analytics name above.
            if (! TextUtils.isEmpty(analyticsName)) {
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking
                    .getElementDynamicView(analyticsName, getElementAnalyticsName(gridCell)));
            }
            // App-specific options come from the home activity and must be set before
            // openDetailFragment hands the fragment its data.
            detailFragment.setAppSpecificOptions(getHomeActivity().getAppSpecificOptions());
            openDetailFragment(detailFragment, gridCell, addMode);
        }
    }

    /**
     * Returns the name used in element view analytics: the contestant name for attribute raters,
     * the custom "name" field for live play results, otherwise the short title or, if that is
     * empty, the image text.
     */
    public final String getElementAnalyticsName(GridCell gridCell) {
        String title = "";
        if (LViSBridge.isAttributeRaterScoreElement(gridCell.getElement())
                || LViSBridge.isAttributeRaterBinaryElement(gridCell.getElement())) {
            // contestant_number is 1-based: a value of "2" reads entry 1 of the event's
            // live_play_contestants array.
            try {
                int contestant_number = Integer.parseInt(LViSBridge.Parser
                        .getQuestionField(gridCell.getElement(), "contestant_number"));
                title = gridCell.getEvent().getCustomFields()
                        .get("live_play_contestants").getAsJsonArray()
                        .get(contestant_number - 1).getAsJsonObject()
                        .get("name").getAsString();
            } catch (Exception e) {
                // Any parse or lookup failure, such as a missing field or an index out of range,
                // leaves the title empty instead of stopping the tap.
                e.printStackTrace();
            }
        } else if (LViSBridge.isLivePlayResults(gridCell.getElement())) {
            String party = LViSBridge.Parser.getCustomField(gridCell.getElement(), "name");
            title = party;
        } else {
            String shortTitle = LViSBridge
                    .Parser.getQuestionShortTitle(gridCell.getElement());
            String imageTitle = LViSBridge
                    .Parser.getQuestionImageText(gridCell.getElement());
            title = !TextUtils.isEmpty(shortTitle) ? shortTitle : imageTitle;
        }
        return title;
    }

    /**
     * Articles and galleries send both a click and a view event with the same label; videos send
     * only a view, with the video id added when one can be read from the URL.
     */
    public final void trackElementAnalytics(Element element) {
        if (LViSBridge.isArticleElement(element)) {
            String label = buildLabel(LViSBridge.Parser.getShortTitle(element),
                LViSBridge.Parser.getDataTitleText(element));
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getArticleClick(label));
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getArticleView(label));
        } else if (LViSBridge.isGalleryElement(element)) {
            String label = buildLabel(LViSBridge.Parser.getShortTitle(element),
                LViSBridge.Parser.getDataTitleText(element));
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getGalleryClick(label));
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getGalleryView(label));
        } else if (LViSBridge.isVideoElement(element)) {
            String videoId = extractVideoId(LViSBridge.Parser.getDataVideoUrl(element));
            String label = buildLabelWithId(LViSBridge.Parser.getShortTitle(element),
                    LViSBridge.Parser.getDataTitleText(element), videoId);
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getVideoView(label));
        }
    }

    public final String buildLabel(String shortTitle, String dataTitle) {
        return buildLabelWithId(shortTitle, dataTitle, null);
    }

    /**
     * Prefers the short title and falls back to the description, then appends " - id" when an id
     * is present. e.g. short title empty, description "Clip" and id "abc" give "Clip - abc".
     */
    public final String buildLabelWithId(String shortTitle, String description, String id) {
        String label = TextUtils.isEmpty(shortTitle) ? description : shortTitle;
        return !TextUtils.isEmpty(id) ? label + " - " + id : label;
    }

    /**
     * Marks details as open, hands the React fragment its event and element, shows it with a
     * device-specific transition, and renders the element's reaction results into the reaction
     * bar.
     */
    public final void openDetailFragment(final BaseReactFragment fragment,
            final GridCell gridCell, final boolean addMode) {
        onDetailsOpened(gridCell.getElement());
        setActivityHeader();
        fragment.setData(gridCell.getEvent(), gridCell.getElement(), false,
                RMApplication.isTablet, PointsHelper.isElementHasPoints(gridCell.getElement()));
        // Phones slide the pane in from the right over the grid; tablets fade it into the detail
        // container.
        int left = !RMApplication.isTablet ? R.anim.slide_in_right : android.R.anim.fade_in;
        int right = !RMApplication.isTablet ? R.anim.slide_out_left : android.R.anim.fade_out;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(left, right);
        if (RMApplication.isTablet) {
            if (addMode) {
                transaction.add(R.id.detail_container, fragment);
            } else {
                transaction.replace(R.id.detail_container, fragment);
                // Replacing the detail container removes a see-all pane shown there, so its
                // reference is cleared to match.
                seeAllFragment = null;
            }
        } else {
            transaction.add(R.id.grid_root_layout, fragment);
        }
        transaction.commitAllowingStateLoss();

        // Reactions are read from the content tracker for this event and element and drawn into
        // the inner layout of the reaction bar.
        JSONObject reactions = ContentTracker
                .getReactionsResults(gridCell.getEvent(), gridCell.getElement());
        ReactionsHelper.renderReactions(
                getActivity(),
                (ConstraintLayout) emojisLayout.findViewById(R.id.emojies_inner_layout),
                reactions,
                gridCell,
                true);

        // The bar is left hidden but reset to its resting position, so showing it later does not
        // start from the slid-down offset.
        emojisLayout.setVisibility(View.GONE);
        showUp();
    }

    /**
     * Every pane opener calls this first, so grid video and any GTL web view are paused before the
     * pane appears.
     */
    public final void onDetailsOpened(Element element) {
        detailsOpen = true;
        ElementStateListener.INSTANCE.setDetailsAreOpen(true, element);
        pauseGridPlayback();
    }

    /**
     * Builds the player-layer URL from config values and the element's fields and opens it in
     * PlayerLayerActivity for a result. View analytics are sent only when the analytics tracker
     * has a GA tracker.
     */
    public final void showPlayerLayer(@NonNull Element element) {
        String contentId = LViSBridge.Parser.getPlayerLayerContentId(element);
        String eventId = LViSBridge.Parser.getPlayerLayerEventId(element);
        String type = LViSBridge.Parser.getPlayerLayerType(element);
        String baseUrl = AppSetup.getString("player_layer_base_url");
        String lvisHost = AppSetup.getString("player_layer_lvis_host");
        String projectId = AppSetup.getString("player_layer_project_id");
        String dataTitleText = LViSBridge.Parser.getDataTitleText(element);
        String shortTitle = LViSBridge.Parser.getShortTitle(element);
        if (TextUtils.isEmpty(shortTitle)) {
            shortTitle = dataTitleText;
        }
        if (RMApplication.sGlobalAnalyticsTracker.getGATracker() != null) {
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getPlayerLayerView(shortTitle));
        }
        // Event, host and project go into the query string and the player type and content id into
        // the fragment path, in the form base?e=…&h=…&p=…#/player/type/contentId.
        String url = baseUrl + "?e=" + eventId + "&h=" + lvisHost + "&p=" + projectId + "#/player/"
                + type + "/" + contentId;
        MLog.d(LOG_TAG, "showPlayerLayerFragment url: " + url);
        Intent intent = new Intent(getContext(), PlayerLayerActivity.class);
        intent.putExtra(PlayerLayerActivity.KEY_URL, url);
        startActivityForResult(intent, PlayerLayerActivity.REQUEST_CODE);
    }

    /**
     * Shows an SSTO promo only when the home screen is visible on the latest tab, no filter pane
     * is open, and no detail pane is open or the open one shows a Data element.
     */
    public final void showSSTOPromoOnUiThread(final Element element) {
        final HomeActivity activity = getHomeActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isVisibleHome() && activity.isLatestTabActive() && !isFilterOpen()
                            && (getDetailFragment() == null
                            || getDetailFragment().getElement() instanceof Data)) {
                        showSSTOFragment(element);
                    }
                }
            });
        }
    }

    /**
     * Refreshes close labels on visible cells whose elements are polls, diametric elements or
     * quizzes; tablets call this each second through the refresh timer.
     */
    public final void updateCloseLabels() {
        if (gridRecycler != null && gridLayoutManager != null) {
            int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
            for (int i = firstVisible; i <= lastVisible; i++) {
                RecyclerView.ViewHolder vh = gridRecycler.findViewHolderForAdapterPosition(i);
                if (vh instanceof DefaultViewHolder) {
                    DefaultViewHolder cellHolder = (DefaultViewHolder) vh;
                    Element element = cellHolder.item.getElement();
                    if (element instanceof RegularPoll || element instanceof Diametric || element instanceof Quiz) {
                        cellHolder.updateCloseLabelView(cellHolder.item);
                    }
                }
            }
        }
    }

    /**
     * Returns whether another page was subscribed. e.g. with three events and page at 2, page
     * becomes 3, subscribe(3) finds no event and page goes back to 2.
     */
    public boolean loadMore() {
        MLog.d(LOG_TAG, "loadMore");

        page++;
        boolean success = subscribe(page);
        if (!success) {
            page--;
        }
        return success;
    }

    /**
     * Subscribes the event for a page, counting from the end of events: with three events, page 0
     * is index 2 and page 2 is index 0, and page 3 or more returns false.
     */
    public boolean subscribe(int page) {
        if (events.size() - page > 0) {
            subscribe(page, events.get(events.size() - 1 - page));
            return true;
        }
        MLog.d(LOG_TAG, "no more events to subscribe");
        return false;
    }

    /**
     * Refreshes one cell in the adapter; ignored once detached or before the adapter exists.
     */
    public void update(final GridCell gridCell) {
        if (!isAdded() || gridAdapter == null) {
            return;
        }
        gridAdapter.updateGridCell(gridCell);
    }

    /**
     * Passes an updated element of an event to the adapter; guarded the same way as
     * update(GridCell).
     */
    public void update(final Event event, final Element element) {
        if (!isAdded() || gridAdapter == null) {
            return;
        }
        gridAdapter.updateElement(event, element);
    }

    /**
     * Redraws the reaction bar only when the open React detail pane shows this same element; any
     * other cell is ignored.
     */
    public void updateDetailFragment(GridCell gridCell) {
        if (detailFragment == null
                || emojisLayout == null
                || gridCell == null
                || !gridCell.getElement().equals(detailFragment.getElement())) {
            return;
        }

        JSONObject reactions = ContentTracker.getReactionsResults(
                detailFragment.getEvent(),
                detailFragment.getElement());
        ReactionsHelper.renderReactions(
                getActivity(),
                (ConstraintLayout) emojisLayout.findViewById(R.id.emojies_inner_layout),
                reactions,
                gridCell,
                true);
    }

    /**
     * Stores the chosen skin, refreshes the buzzer and switches the home activity to its buzzer
     * tab.
     */
    public final void openBuzzer(final String shadeId) {
        BuzzerHelper.INSTANCE.writeCurrentSkin(shadeId);
        BuzzerHelper.INSTANCE.updateBuzzer();
        getHomeActivity().openBuzzerTab();
    }

    /**
     * Scans gridCells for promote-buzzer elements: the first that is running starts a countdown
     * timer and, unless isNewDialogShow is true, shows its dialog, then the scan stops; each one
     * passed over before it that is not running has its dialog dismissed.
     */
    public final void checkRunningPromoteBuzzerElement(boolean isNewDialogShow) {
        for (GridCell cell : gridCells) {
            Element element = cell.getElement();
            if (LViSBridge.isPromoteBuzzerElement(element)) {
                MLog.d(LOG_TAG, "checkRunningPromoteBuzzerElement PromoteBuzzerElement");
                Data data = (Data) element;
                // Server time comes in milliseconds and is turned into seconds to match the
                // published time and duration.
                long now = Enmasse.getInstance().getServerTime() / 1000L;
                long timeStart = data.getPublishedAt();
                long timeFinish = data.getPublishedAt() + data.getDuration();
                if (now >= timeStart && now < timeFinish) {
                    MLog.d(LOG_TAG, "PromoteBuzzerElement there is running");
                    // Remaining time in milliseconds. e.g. published at 1000 s with a 60 s
                    // duration and now at 1030 s gives 30 s, so a 30000 ms timer ticking every
                    // 1000 ms.
                    long duration = (timeFinish - now) * 1000;
                    // The timer is built on the UI thread because this can run from LViS
                    // callbacks.
                    UiThreadUtil.runOnUiThread(() -> {
                        PromoteBuzzerTimer timer = new PromoteBuzzerTimer(LatestFragment.this,
                                duration, 1000, element);
                        timer.start();
                    });
                    // onElementPublished passes true because it has just shown the dialog itself,
                    // which avoids showing it twice.
                    if (getActivity() != null && !isNewDialogShow) {
                        PromoteBuzzerHelper.INSTANCE.show(getActivity(), element, (eleId, colour) -> openBuzzer(colour));
                    }
                    return;
                }
                PromoteBuzzerHelper.INSTANCE.dismiss(element.getId());
            }
        }
    }

    /**
     * Lets LViS callbacks notify the grid; nothing happens once the fragment has no activity.
     */
    public final void notifyGridOnUiThread(final boolean autoUpdate) {
        final Activity activity = getHomeActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyGrid(autoUpdate);
                }
            });
        }
    }

    /**
     * Compares the filtered cells with what the adapter shows: with autoUpdate the adapter takes
     * the new list at once; otherwise the list is taken seamlessly only when scrolled to the top,
     * and the new-items popup is offered either way.
     */
    public void notifyGrid(boolean autoUpdate) {
        if (!isAdded()) {
            return;
        }

        List<GridCell> gridCells = getFilteredGridCells();
        // The no-data background shows whenever the filtered list is empty, which includes a
        // configured promo counting as one cell.
        noDataBackground.setVisibility(gridCells.size() > 0 ? View.GONE : View.VISIBLE);
        // An adapter with fewer than three cells always takes the new list directly, so the first
        // load never waits behind the popup.
        if (getAdapterCells().size() < 3) {
            autoUpdate = true;
        }

        // e.g. 12 filtered cells against 9 shown gives 3 new items for the popup text and checks.
        int newItems = gridCells.size() - getAdapterCells().size();
        MLog.d(LOG_TAG, "notifyGrid autoUpdate=" + autoUpdate + " newCount=" + newItems);

        // The progress bar and message give way to the grid only when there is something to show.
        if (getHomeActivity() != null && gridCells.size() > 0) {
            showGrid();
        }
        if (autoUpdate) {
            updateGrid();
        } else {
            // At the top, new cells are inserted while the current cell stays in place; further
            // down, only the popup appears and the adapter is unchanged until it is tapped or the
            // auto-update listener catches up.
            if (scrollAtTheTop()) {
                updateGridSeamlessly();
                showNewItemsPopup(newItems);
            } else {
                showNewItemsPopup(newItems);
            }
        }
        hideLoadMoreProgress();
    }

    public void notifyGridCell(int index) {
        if (!isAdded()) {
            return;
        }
        gridAdapter.notifyItemChanged(index);
    }

    /**
     * Returns a new list each call: a copy of gridCells, narrowed to cells tagged with
     * contestantTag when a filter is set, with a promo cell put first when one is configured.
     */
    public final List<GridCell> getFilteredGridCells() {
        // Returns an empty list while detached from the home activity.
        if (getHomeActivity() == null) {
            return new ArrayList<>();
        }

        List<GridCell> gridCells = new ArrayList<>(this.gridCells);
        if (contestantTag != null) {
            List<GridCell> filteredGridCells = new ArrayList<>();
            for (GridCell cell : gridCells) {
                // Tags are compared ignoring case, and a cell is kept as soon as one of its
                // element's tags matches.
                List<String> elementTags = AppSetup.getElementTags(cell.getElement());
                boolean matched = false;
                for (String tag : elementTags) {
                    if (contestantTag.equalsIgnoreCase(tag)) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    filteredGridCells.add(cell);
                }
            }
            // When no cell matches, the unfiltered copy is used and the next page is requested
            // through loadMore, so filtered content can appear after it loads.
            if (filteredGridCells.size() > 0) {
                gridCells = filteredGridCells;
            } else {
                loadMore();
            }
        }

        AppSetup.Promo promo = AppSetup.getPromo();
        if (promo != null) {
            Promo promoModel = new Promo(promo);
            // The promo is shown as a hero cell or a rectangle, depending on its config.
            GridCell gridCell = new GridCell(promo.hero ? GridCell.Type.Hero : GridCell.Type.Rectangle, null, promoModel);
            gridCells.add(0, gridCell);
        }
        return gridCells;
    }

    /**
     * With a contestant filter, the popup appears only when a cell from position size − count to
     * the end carries the filter tag; in any case at least one of the first newItemsCount cells
     * must not be a promote-buzzer element. The text is singular for one item and plural
     * otherwise.
     */
    public final void showNewItemsPopup(final int newItemsCount) {
        if (contestantTag != null) {
            boolean currentContestantIsNew = false;
            List<GridCell> newItems = getFilteredGridCells();
            int position = newItems.size() - newItemsCount;
            while (position < newItems.size()) {
                for (String tag : AppSetup.getElementTags(newItems.get(position).getElement())) {
                    if (contestantTag.equalsIgnoreCase(tag)) {
                        currentContestantIsNew = true;
                    }
                }
                position++;
            }
            if (!currentContestantIsNew) {
                return;
            }
        }
        boolean hasVisibleItem = false;
        List<GridCell> cells = getFilteredGridCells();
        // Promote-buzzer cells alone do not bring up the popup.
        for (int i = 0; i < newItemsCount; i++) {
            if (cells != null
                    && cells.size() > i
                    && !LViSBridge.isPromoteBuzzerElement(cells.get(i).getElement())) {
                hasVisibleItem = true;
                break;
            }
        }
        if (hasVisibleItem) {
            String text = AppSetup.getString(newItemsCount == 1
                    ? "theme_localizable_new_item_string" : "theme_localizable_new_items_string");
            ((TextView) popupNewItems.findViewById(R.id.popup_new_items_text)).setText(text);
            popupNewItems.animate().translationY(0);
        }
    }

    /**
     * Puts the filtered list into the adapter and scrolls so the cell that was at the top keeps
     * its screen position. e.g. 10 shown, 13 filtered and the first view 40 px above the padding
     * give position 3 with offset -40.
     */
    public final void updateGridSeamlessly() {
        if (!isAdded() || gridAdapter == null) {
            return;
        }

        MLog.d(LOG_TAG, "updateGridSeamlessly");

        List<GridCell> gridCells = getFilteredGridCells();
        View view = gridLayoutManager.getChildAt(0);
        // The offset is measured from the top padding, so a cell half scrolled away stays half
        // scrolled away after the update.
        int topOffset = view != null ? view.getTop() - gridLayoutManager.getPaddingTop() : 0;
        // The count is taken before setGridCells, while the layout manager still reports the old
        // item count.
        int newItemsCount = gridCells.size() - gridLayoutManager.getItemCount();
        gridAdapter.setGridCells(gridCells);
        // Assumes new cells were inserted above, so the old first cell is now at position
        // newItemsCount.
        gridLayoutManager.scrollToPositionWithOffset(newItemsCount, topOffset);
    }

    public final void saveScrollPosition() {
        scrollPosition = gridLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Tracks the saved position 1-based, so position 0 is reported as 1, and only when it changed
     * since the last report.
     */
    public final void sendScrollAnalytics() {
        if (scrollPosition != lastTrackedPosition) {
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getGridScroll(scrollPosition + 1));
            Log.d(LOG_TAG, "sendScrollAnalytics: " + (scrollPosition + 1));
        }

        // Stored even when nothing was sent, which keeps this in step with saveScrollPosition.
        lastTrackedPosition = scrollPosition;
    }

    /**
     * Replaces the adapter's cells with the filtered list without keeping the scroll anchor;
     * guarded like updateGridSeamlessly.
     */
    public final void updateGrid() {
        if (!isAdded() || gridAdapter == null) {
            return;
        }

        MLog.d(LOG_TAG, "updateGrid");

        gridAdapter.setGridCells(getFilteredGridCells());
    }

    public final void showGrid() {
        hideView(progressBar);
        hideView(messageText);
        showView(gridRecycler);
    }

    /**
     * clearList resets pendingElements, gridCells and paging before anything loads. When
     * subscribed is false, the passed list becomes the events list and paging restarts at page 0;
     * when true, the list is kept and only a failed page is retried.
     */
    @Override
    public void setEvents(List<Event> events, boolean subscribed, boolean clearList) {
        MLog.d(LOG_TAG, "setEvents events size=" + (events == null ? "null" : events.size()) + " reinit=" + subscribed);

        if (clearList) {
            pendingElements = new ArrayList<>();
            gridCells = new ArrayList<>();
            page = 0;
        }
        if (!subscribed) {
            this.events = events;
            subscribeToLatestEvents();
        } else {
            subscribeToMissingEvents();
        }
    }

    /**
     * A list with no events shows the no-data state at once.
     */
    public final void subscribeToLatestEvents() {
        MLog.d(LOG_TAG, "subscribeToLatestEvents latestEvents=" + events.size());
        boolean success = subscribe(0);
        if (!success) {
            notifyNoData();
        }
    }

    /**
     * Does nothing unless the last subscribe failed; a retry with no event left at the current
     * page shows the no-data state.
     */
    public final void subscribeToMissingEvents() {
        MLog.d(LOG_TAG, "subscribeToMissingEvents | isSubscribeFailed=" + subscribeFailed + ", page=" + page);
        if (subscribeFailed && !subscribe(page)) {
            notifyNoData();
        }
    }

    /**
     * Moves the configured pinned element to index 0 of gridCells, subscribing to its event to
     * find it. The callback receives true only when the element was found and placed; every other
     * path, including no pinning, no matching event or a failed subscribe, reports false.
     */
    public final void configurePinnedElement(GridHelper.IConfigurePinnedElementCallback callback) {
        MLog.d(LOG_TAG, "configurePinnedElement");
        if (!GridHelper.isShouldBePinnedElement()) {
            if (callback != null) {
                callback.onConfigured(false);
            }
            return;
        }
        final String pinnedEventId = AppSetup.getString("pinned_elements_event_id");
        String pinnedElementId = AppSetup.getString("pinned_element_id");
        // Only the part before the first dot is used as the element id, e.g. "abc.2" becomes
        // "abc".
        if (pinnedElementId.contains(".")) {
            pinnedElementId = pinnedElementId.split("\\.")[0];
        }
        MLog.d(LOG_TAG, "configurePinnedElement pinnedElementId=" + pinnedElementId);

        // Only the first event with the pinned event id is used; the loop returns after starting
        // its subscription.
        for (final Event event : events) {
            if (event.getId().equals(pinnedEventId)) {
                final String pinnedId = pinnedElementId;
                LViS.getInstance().subscribe(event, new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        for (Element element : event.getHistory()) {
                            if (element.getId().equals(pinnedId)) {
                                GridCell gridCell = GridHelper.wrapPublishedElement(event, element);
                                MLog.d(LOG_TAG, "configurePinnedElement gridCell created");

                                int positionToPinned = 0;
                                // Both the first and the last equal cell are found, so a duplicate
                                // pinned cell can be removed as well as the original moved.
                                int index = gridCells.indexOf(gridCell);
                                int indexLastOccurrence = gridCells.lastIndexOf(gridCell);
                                MLog.d(LOG_TAG, "configurePinnedElement indexFirst=" + index + ", indexLast=" + indexLastOccurrence);
                                if (index >= 0) {
                                    MLog.d(LOG_TAG, "configurePinnedElement index >= 0, index=" + index + ", positionToPinned=" + positionToPinned);
                                    // Removing at index and inserting at 0 leave the later indices
                                    // where they were, so indexLastOccurrence still points at the
                                    // duplicate: [A, P, B, P] becomes [P, A, B, P] and then [P, A,
                                    // B].
                                    gridCells.remove(index);
                                    gridCells.add(0, gridCell);

                                    if (indexLastOccurrence >= 0 && indexLastOccurrence != index) {
                                        MLog.d(LOG_TAG, "configurePinnedElement indexLastOccurrence >= 0, indexLastOccurrence=" + indexLastOccurrence);
                                        gridCells.remove(indexLastOccurrence);
                                    }
                                } else {
                                    MLog.d(LOG_TAG, "configurePinnedElement index else, index=" + index + ", positionToPinned=" + positionToPinned);
                                    // A pinned element not already in the grid is inserted at the
                                    // top.
                                    gridCells.add(positionToPinned, gridCell);
                                }

                                if (callback != null) {
                                    callback.onConfigured(true);
                                }
                                return;
                            }
                        }
                        // The pinned event was found but its history has no element with the
                        // pinned id.
                        if (callback != null) {
                            callback.onConfigured(false);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        MLog.d(LOG_TAG, "configurePinnedElement event=" + event.getName() + " subscribe failed. Reason=" + error);
                        if (callback != null) {
                            callback.onConfigured(false);
                        }
                    }
                });
                return;
            }
        }
        if (callback != null) {
            callback.onConfigured(false);
        }
    }

    /**
     * Keeps gridCells current from live event changes; every path ends with a promote-buzzer
     * re-check.
     */
    public final void registerEventCallback(final Event event) {
        event.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {

            }

            @Override
            public void onStateChanged(Event.State state) {

            }

            @Override
            public void onElementPublished(final Element element) {
                MLog.d(LOG_TAG, "event=" + event.getName() + " onElementPublished element=" + element.getClass().getSimpleName());

                // Elements whose topics the user has switched off are ignored entirely, apart from
                // the promote-buzzer re-check at the end.
                if (topicsHelper.hasSubscribedTopics(element, event)) {
                    if (LViSBridge.isPromoteBuzzerElement(element)) {
                        Data data = (Data) element;
                        long currentTime = Enmasse.getInstance().getServerTime() / 1000L;
                        long timeStart = data.getPublishedAt();
                        long timeFinish = data.getPublishedAt() + data.getDuration();
                        // The buzzer dialog is shown only while the server time, in seconds, is
                        // within the element's published time plus duration.
                        if (currentTime >= timeStart
                                && currentTime < timeFinish) {
                            if (getActivity() != null) {
                                PromoteBuzzerHelper.INSTANCE.show(getActivity(), element, (elementId, shadeId) -> openBuzzer(shadeId));
                            }
                        }
                    }

                    // Push-notification elements may still show a buzzer dialog above, but never
                    // become grid cells.
                    if (LViSBridge.isPushNotificationElement(element)) {
                        return;
                    }

                    final GridCell gridCell = GridHelper.wrapPublishedElement(event, element);
                    // Cells already present are not added twice, so a republished element does not
                    // duplicate.
                    if (!gridCells.contains(gridCell)) {
                        gridCells.add(0, gridCell);
                        configurePinnedElement(new GridHelper.IConfigurePinnedElementCallback() {
                            @Override
                            public void onConfigured(boolean isPinnedElementConfigured) {

                                // Ad scroller elements always update the grid at once and jump it
                                // to the top.
                                if (LViSBridge.isAdScrollerElement(gridCell.getElement())) {
                                    notifyGridOnUiThread(true);
                                    final Activity activity = getHomeActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(() -> scrollToTop());
                                    }
                                } else {
                                    boolean isShouldBePinnedElement = GridHelper.isShouldBePinnedElement();
                                    // With pinning on and the top cell only partly visible, the
                                    // grid is updated at once instead of through the popup.
                                    if (isShouldBePinnedElement
                                        && (gridLayoutManager.findFirstVisibleItemPosition() == 0)
                                        && (gridLayoutManager.findFirstCompletelyVisibleItemPosition() != 0)) {
                                        notifyGridOnUiThread(true);
                                    } else {
                                        // A configured pin while scrolled to the top also updates
                                        // at once; any other case updates at the top seamlessly or
                                        // shows the popup, through notifyGrid with autoUpdate
                                        // false.
                                        if (isPinnedElementConfigured
                                            && isShouldBePinnedElement
                                            && scrollAtTheTop()) {
                                            notifyGridOnUiThread(true);
                                        } else {
                                            notifyGridOnUiThread(false);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    // An SSTO promo element also opens its pane, if showSSTOPromoOnUiThread's
                    // conditions hold.
                    if (LViSBridge.isSSTOPromoElement(element)) {
                        showSSTOPromoOnUiThread(element);
                    }
                }
                checkRunningPromoteBuzzerElement(true);
            }

            // An element already in the grid is updated in place while its topics stay subscribed
            // and removed once they are not; an element not yet in the grid goes through the
            // publish path.
            @Override
            public void onElementUpdated(final Element element) {
                MLog.d(LOG_TAG, "event=" + event.getName() + " onElementUpdated element=" + element.getClass().getSimpleName());
                // Membership is tested with a freshly wrapped cell, so it depends on how GridCell
                // defines equality.
                if (gridCells.contains(GridHelper.wrapPublishedElement(event, element))) {
                    if (topicsHelper.hasSubscribedTopics(element, event)) {
                        update(event, element);
                    } else {
                        onElementRevoked(element);
                    }
                } else {
                    onElementPublished(element);
                }

                checkRunningPromoteBuzzerElement(false);
            }

            // Removes the first cell whose element id matches, closes the SSTO or GTL pane or
            // buzzer dialog that belongs to it, refreshes the grid and, when it was the open
            // element, closes its detail pane.
            @Override
            public void onElementRevoked(final Element element) {
                MLog.d(LOG_TAG, "event=" + event.getName() + " onElementRevoked element=" + element.getClass().getSimpleName());
                int position = -1;
                for (GridCell currentCell : gridCells) {
                    if (currentCell.getElement().getId().equals(element.getId())) {
                        position = gridCells.indexOf(currentCell);
                        gridCells.remove(currentCell);
                        if (LViSBridge.isSSTOElement(currentCell.getElement())) {
                            closeSSTOOnUiThread();
                        }
                        if (LViSBridge.isGTLElement(currentCell.getElement())) {
                            closeGTLOnUiThread();
                        }
                        if (LViSBridge.isPromoteBuzzerElement(element)) {
                            PromoteBuzzerHelper.INSTANCE.dismiss(element.getId());
                        }
                        // Breaking right after removal means the loop's iterator is not advanced
                        // over the changed list.
                        break;
                    }
                }
                notifyGridOnUiThread(true);

                // position stays -1 when no cell matched; onActiveElementRevoked turns that into
                // 0.
                if (element.getId().equals(getActiveElementId())) {
                    final int revokedIndex = position;
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> onActiveElementRevoked(revokedIndex));
                    }
                }
                checkRunningPromoteBuzzerElement(false);
            }
        });
    }

    /**
     * Closes the detail pane of a revoked element and, on tablets, opens the neighbouring cell in
     * its place. e.g. revoked at position 4 opens position 3; positions 0 and -1 open 0.
     */
    public final void onActiveElementRevoked(int position) {
        closeDetailFragment();
        final HomeActivity activity = getHomeActivity();
        if (RMApplication.isTablet && activity != null && !activity.isFinishing()) {
            final int nextPosition = position > 0 ? position - 1 : 0;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNextDetailElementForTablet(nextPosition);
                }
            });
        }
    }

    /**
     * Builds a tab per configured entry, each with a custom view, title and type tag, wires
     * selection to onTabChanged and analytics, and selects the default tab once laid out.
     */
    public final void initTabs(View v, List<AppSetup.LatestMenuTab> tabs) {
        // With no tab config, tabLayout stays null and every tab-dependent method takes its null
        // path.
        if (tabs == null) {
            return;
        }

        tabLayout = (TabLayout) v.findViewById(R.id.discover_tabs);
        if (RMApplication.isTablet) {
            ImageScaleView bgView = (ImageScaleView) v.findViewById(R.id.top_nav_background);
            bgView.setImageResource(R.drawable.theme_global_top_nav_tablet_image);
        }

        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.view_tab_latest);
            if (tab.getCustomView() != null) {
                ((TextView) tab.getCustomView().findViewById(R.id.text)).setText(tabs.get(i).title);
            }
            // The type string becomes the tab tag that TabType.fromTag reads back.
            tab.setTag(tabs.get(i).type);
            tabLayout.addTab(tab);
            // Only the first tab marked default counts; later ones are ignored.
            if (tabs.get(i).isDefault && defaultTabIndex == -1) {
                defaultTabIndex = i;
            }
        }

        // Added after the tabs, so the automatic selection of the first added tab does not reach
        // this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabChanged(tab);
                // The two tag checks cannot both match, so at most one pair of analytics events is
                // sent.
                String text = (String) tab.getTag();
                if (text != null && text.equals(TabType.DISCOVER.tabTag)) {
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getTopNavDiscover());
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getDiscoverView());
                } if (text != null && text.equals(TabType.LATEST.tabTag)) {
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getTopNavLatestFeed());
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getGridView());
                }

                if (tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.text).setEnabled(true);
                    tab.getCustomView().findViewById(R.id.indicator).setVisibility(View.VISIBLE);
                }
            }

            // An unselected tab's title is disabled and its indicator hidden but kept in layout,
            // so tab widths do not change.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.text).setEnabled(false);
                    tab.getCustomView().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.text).setEnabled(true);
                    tab.getCustomView().findViewById(R.id.indicator).setVisibility(View.VISIBLE);
                }
            }
        });

        // If there is only one tab, we don't show any
        if (tabs.size() <= 1) {
            // INVISIBLE rather than GONE keeps the strip's space in the layout even when it shows
            // a single tab.
            tabLayout.setVisibility(View.INVISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // Pre-select default tab
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The first added tab is already selected, so select() on it only fires
                // onTabReselected; onTabChanged is called directly so the initial tab is applied,
                // and a non-first default runs it twice, once from onTabSelected.
                TabLayout.Tab tab = tabLayout.getTabAt(defaultTabIndex >= 0 ? defaultTabIndex : 0);
                if (tab != null) {
                    tab.select();
                    // Applies the initial tab even when select() reported a reselect instead of a
                    // selection.
                    onTabChanged(tab);
                }
            }
        });
    }

    /**
     * Tabs with no tag or an unknown tag are ignored; otherwise discover is hidden first and shown
     * again only for the discover tab.
     */
    public final void onTabChanged(TabLayout.Tab tab) {
        if (tab.getTag() == null) {
            return;
        }
        TabType tabType = TabType.fromTag((String) tab.getTag());
        if (tabType == null) {
            return;
        }

        // Hiding first means that switching to latest always leaves the discover fragment hidden.
        hideDiscoverFragment();
        switch (tabType) {
            case DISCOVER:
                showDiscoverFragment();
                pauseGridPlayback();
                sendScrollAnalytics();
                break;
            case LATEST:
                resumeGridPlayback();
                break;
        }
    }

    /**
     * Shows the discover fragment, creating it on first use, adding it to the grid container the
     * first time and only showing it afterwards.
     */
    public final void showDiscoverFragment() {
        if (!isAdded()) {
            return;
        }

        // Pending transactions are run first so isAdded reflects any add or hide still queued,
        // such as the hide issued just before in onTabChanged.
        getChildFragmentManager().executePendingTransactions();
        // The instanceof check also covers the null case, so the fragment is built on first use
        // and reused afterwards.
        if (!(discoverFragment instanceof DiscoverFragment)) {
            discoverFragment = new DiscoverFragment();
        }
        // An already added fragment is only shown; adding it again would make the fragment manager
        // throw.
        if (discoverFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in_latest_tab, R.anim.slide_right_out_latest_tab)
                    .show(discoverFragment).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in_latest_tab, R.anim.slide_right_out_latest_tab)
                    .add(R.id.grid_container, discoverFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Picasso target that sets the loaded bitmap as a view's background; onViewCreated keeps it
     * alive as the root view's tag.
     */
    public final class GridBackgroundTarget implements Target {

        public View backgroundView;

        public GridBackgroundTarget(View backgroundView) {
            this.backgroundView = backgroundView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is ignored if it arrives after the fragment has been detached, since
            // getResources needs an attached fragment.
            if (isAdded()) {
                backgroundView.setBackground(new BitmapDrawable(getResources(), bitmap));
                Log.d(GridBackgroundTarget.class.getSimpleName(), "Bitmap loaded: " + from.name());
            }
        }


        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure the view keeps its layout background; only the error is logged.
            Log.e(GridBackgroundTarget.class.getSimpleName(), "Bitmap Failed...");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d(GridBackgroundTarget.class.getSimpleName(), "Bitmap Preparing Load...");

        }

    }

}
