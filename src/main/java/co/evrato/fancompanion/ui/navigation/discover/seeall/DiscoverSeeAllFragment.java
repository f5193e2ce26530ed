/*
 * Shows one tag's discover elements as a grid and opens a tapped element in the latest screen.
 * newInstance stores its arguments in plain fields. When it gets a map of elements already loaded,
 * the list is looked up there by the tag's key. When the map is null, the elements are fetched
 * through DiscoverElementsHelper and filtered by the topics helper before display. A tap resolves
 * the element to a grid cell asynchronously and passes it to HomeActivity's LatestFragment.
 */
package co.evrato.fancompanion.ui.navigation.discover.seeall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.discover.utils.DiscoverElementsHelper;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.util.LabelsHelper;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.views.ImageScaleView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Every element of one discover category, or of the recommended videos tag, as a grid of discover
 * cells over the latest grid. A category comes with the elements discover already loaded; the
 * recommended videos are searched for here, one recommended page.
 */
public class DiscoverSeeAllFragment extends Fragment implements DiscoverElementsHelper.DiscoverElementsLoadingListener {

    /**
     * Set in onAttach from the app component; used only to filter elements fetched here, not those
     * passed in through elementsByTag.
     */
    @Inject
    public TopicsHelper topicsHelper;

    /**
     * Maps getKeyForTag keys to elements already loaded and is shared with the caller; null means
     * this fragment searches for the tag itself.
     */
    private Map<String, List<DiscoverElement>> elementsByTag;
    private String tag;
    private String orderBy;
    private String sectionName;
    /**
     * Only decides whether a tap is reported to analytics as a more-video click; it does not
     * change how elements load.
     */
    private boolean isRecommendedVideo;

    private View progress;
    private RecyclerView list;

    public static DiscoverSeeAllFragment newInstance(Map<String, List<DiscoverElement>> elementsByTag, String tag,
                                                     String orderBy, String sectionName) {
        // tag both keys the map and drives the search, orderBy becomes the search's sortBy, and
        // sectionName is shown as the title.
        DiscoverSeeAllFragment fragment = new DiscoverSeeAllFragment();
        fragment.elementsByTag = elementsByTag;
        fragment.tag = tag;
        fragment.orderBy = orderBy;
        fragment.sectionName = sectionName;
        return fragment;
    }

    public void setIsRecommendedVideo(boolean isRecommendedVideo) {
        this.isRecommendedVideo = isRecommendedVideo;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without the factory, as before RMApplication.onCreate has run, injection is skipped and
        // topicsHelper stays null.
        DaggerComponentFactory daggerComponentFactory = RMApplication.daggerComponentFactory;
        if (daggerComponentFactory != null) {
            daggerComponentFactory.initAppComponent().inject(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_see_all, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taps on empty space must not reach the grid underneath.
        view.setClickable(true);
        ((TextView) view.findViewById(R.id.label)).setText(sectionName);
        progress = view.findViewById(R.id.progress);
        list = view.findViewById(R.id.see_all_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), RMApplication.isTablet ? 3 : 2));

        if (elementsByTag == null) {
            // Asks for one recommended page (AppSetup.getRecommendedVideoPageSize, where 0 or less
            // means no limit) with this fragment's sort order; the answer comes back through
            // onDataLoaded on the main thread.
            DiscoverElementsHelper.loadDiscoverElementsByTag(tag, AppSetup.getRecommendedVideoPageSize(), orderBy, this);
        } else {
            // The map is keyed by getKeyForTag, not by the raw tag; a tag with no entry shows an
            // empty grid rather than failing.
            List<DiscoverElement> elements = elementsByTag.get(DiscoverElementsHelper.getKeyForTag(tag));
            showElements(elements != null ? elements : new ArrayList<DiscoverElement>());
        }
    }

    @Override
    public void onDataLoaded(List<DiscoverElement> discoverElements) {
        // The search may finish after the fragment has left the screen or before its view exists;
        // in either case the result is dropped.
        if (isAdded() && list != null) {
            showElements(topicsHelper.filterDiscoverElements(discoverElements));
        }
    }

    private void showElements(List<DiscoverElement> elements) {
        // Hides the spinner and swaps in a fresh adapter, so each call replaces the whole grid.
        progress.setVisibility(View.GONE);
        list.setAdapter(new CellAdapter(elements));
    }

    private void open(DiscoverElement element) {
        if (isRecommendedVideo) {
            // Recorded before the lookup, so the click is counted even when the element is never
            // found.
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getMoreVideoClick(element.title));
        }
        DiscoverElementsHelper.getGridCell(element, new DiscoverElementsHelper.DiscoverElementsSearcherListener() {
            @Override
            public void onElementFound(GridCell cell) {
                // Runs later on the main thread, when the activity may already be gone, so a null
                // activity or latest screen does nothing; the cast assumes the host is
                // HomeActivity.
                HomeActivity activity = (HomeActivity) getActivity();
                LatestFragment latestFragment = activity == null ? null : activity.getLatestFragment();
                if (latestFragment != null) {
                    latestFragment.showElement(cell);
                }
            }
        });
    }

    private class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<DiscoverElement> elements;

        CellAdapter(List<DiscoverElement> elements) {
            this.elements = elements;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discover_cell, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final DiscoverElement element = elements.get(position);
            View cell = holder.itemView;
            Picasso.with(cell.getContext()).load(UrlTools.fixUrl(element.heroImageUrl))
                    .into((ImageView) cell.findViewById(R.id.cell_image));
            ((TextView) cell.findViewById(R.id.cell_text)).setText(element.title);
            LabelsHelper.setElementLabel(element.contentType, (ImageView) cell.findViewById(R.id.cell_type_label));
            ImageScaleView creativeTop = cell.findViewById(R.id.discover_creative_layer_top);
            ImageScaleView creativeBottom = cell.findViewById(R.id.discover_creative_layer_bottom);
            // Picks the decoration pair by content type: video gets its own pair, article and
            // image_gallery share the editorial pair, and every other type, null included, gets
            // the default pair.
            if ("video".equals(element.contentType)) {
                creativeTop.setImageResource(R.drawable.theme_discover_video_creative_top_image);
                creativeBottom.setImageResource(R.drawable.theme_discover_video_creative_bottom_image);
            } else if ("article".equals(element.contentType) || "image_gallery".equals(element.contentType)) {
                creativeTop.setImageResource(R.drawable.theme_discover_editorial_creative_top_image);
                creativeBottom.setImageResource(R.drawable.theme_discover_editorial_creative_bottom_image);
            } else {
                creativeTop.setImageResource(R.drawable.theme_discover_element_creative_top_image);
                creativeBottom.setImageResource(R.drawable.theme_discover_element_creative_bottom_image);
            }
            // Set on every bind so a recycled cell opens the element it now shows.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(element);
                }
            });
        }

        @Override
        public int getItemCount() {
            return elements.size();
        }
    }
}
