/*
 * Builds the Discover screen of a HomeActivity: on a worker thread it fetches the elements of
 * every configured category in one HTTP request, drops unsupported content types, pulls out the
 * configured carousel category and caps each list, then on the UI thread it hides the spinner and
 * fills a featured carousel, up to two featured tiles and one horizontal row per remaining
 * category. The carousel advances every 5 seconds through a Handler; it is stopped on pause and
 * touch-down and restarted on resume and touch-up. Taps on carousel pages and row cells go through
 * DiscoverElementsHelper.getGridCell to searcherListener, which asks the activity's LatestFragment
 * to show the element. The elementsByTag field keeps the filtered, uncapped map for the "see all"
 * links.
 */
package co.evrato.fancompanion.ui.navigation.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.AppSetup.DiscoverCategory;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.discover.featured.DiscoverFeaturedCategoryAdapter;
import co.evrato.fancompanion.ui.navigation.discover.utils.DiscoverElementsHelper;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.ui.views.AnimateReplacingImageView;
import co.evrato.fancompanion.util.LabelsHelper;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.ThreadTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.views.AspectRatioImageView;
import co.evrato.mercury.views.ImageScaleView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.core.LViS;

import static co.evrato.fancompanion.lvis.AppSetup.getDiscoverCategories;
import static co.evrato.fancompanion.lvis.AppSetup.getDiscoverFeaturedCarouselTag;
import static co.evrato.fancompanion.lvis.AppSetup.getDiscoverFeaturedMaxCarouselItems;
import static co.evrato.fancompanion.lvis.AppSetup.getDiscoverFeaturedTileTarget;
import static co.evrato.fancompanion.lvis.AppSetup.getDiscoverFeaturedTileUrl;
import static co.evrato.fancompanion.lvis.AppSetup.getFeatureTileImage;
import static co.evrato.fancompanion.lvis.AppSetup.isDiscoverFeaturedTilesEnabled;
import static co.evrato.fancompanion.ui.navigation.discover.utils.DiscoverElementsHelper.getKeyForTag;

public class DiscoverFragment extends Fragment {
	private final static String TAG = DiscoverFragment.class.getSimpleName();

	/**
	 * Inflated layout; scrollTop can only scroll when its root is a ScrollView.
	 */
	private View rootView;
	private ProgressBar progressBar;

	private View featuredCarouselContainer;
	private ViewPager featuredViewPager;
	private IndefinitePagerIndicator featuredIndicator;
	private AnimateReplacingImageView featuredCarouselImage;
	private ImageView featuredBaseTop;
	private ImageView featuredBaseBottom;

	private View featuredTilesContainer;
	private CardView featuredTileFirst;
	private CardView featuredTileSecond;
	private AspectRatioImageView featuredTileFirstImage;
	private AspectRatioImageView featuredTileSecondImage;

	/**
	 * Filtered per-key element lists written by the worker in init; extractFeatured removes the
	 * carousel key from this same map, so "see all" never receives the carousel category.
	 */
	private Map<String, List<DiscoverElement>> elementsByTag;

	/**
	 * Injected in onAttach and used by loadElements to filter each category's list.
	 */
	@Inject
	TopicsHelper topicsHelper;

	/**
	 * Created on the thread that constructs the fragment, normally the main thread, so posted
	 * runnables can touch the ViewPager; it carries only auto-scroll posts, which lets
	 * stopAutoScroll clear everything.
	 */
	private Handler handler = new Handler();
	/**
	 * Advances one page and reposts itself every 5 seconds; with 3 pages on page 2 the next index
	 * 3 exceeds 2 and wraps to 0. If the adapter is null the chain ends without reposting.
	 */
	private Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			int currentPage = featuredViewPager.getCurrentItem()+1;
			if (featuredViewPager.getAdapter() != null) {
				int itemsCount = featuredViewPager.getAdapter().getCount();
				// Wrap around to the first page after the last one
				if (currentPage > itemsCount-1) {
					currentPage = 0;
				}
				featuredViewPager.setCurrentItem(currentPage, true);
				handler.postDelayed(this, 5000L);
			}
		}
	};

	/**
	 * Kept in a field so onDestroy can detach it from the ViewPager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Injection happens only when the application's component factory exists; otherwise
	 * topicsHelper stays null.
	 */
	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		DaggerComponentFactory daggerComponentFactory = RMApplication.daggerComponentFactory;
		if(daggerComponentFactory != null) {
			daggerComponentFactory.initAppComponent().inject(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.discover_fragment, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before init, because the UI-thread callback it posts uses
		// progressBar and the carousel and tile views.
		bindViews(view);
		init();
	}

	/**
	 * The listener is only set once setupFeaturedCarousel has run with a non-null pair, hence the
	 * null check.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(pageChangeListener != null) {
			featuredViewPager.removeOnPageChangeListener(pageChangeListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the carousel while the screen is hidden; onResume restarts it.
		stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before the carousel adapter exists this schedules nothing; setupFeaturedCarousel calls
		// startAutoScroll itself once the pages are set.
		startAutoScroll();
	}

	/**
	 * Scrolls to the top only when the root is a ScrollView and either the LatestFragment exists
	 * with no detail fragment open, or the device is a tablet.
	 */
	public void scrollTop() {
		boolean isMain = ((HomeActivity) getActivity()).getLatestFragment()!=null && ((HomeActivity) getActivity()).getLatestFragment().getDetailFragment() == null;
		if (rootView != null && rootView instanceof ScrollView) {
			if (getActivity() != null && (isMain || RMApplication.isTablet)) {
				ScrollView scrollView = ((ScrollView) rootView);
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		}
	}

	private void stopAutoScroll() {
		// A null token removes every pending callback and message on this handler, which cancels
		// the auto-scroll chain.
		handler.removeCallbacksAndMessages(null);
	}

	private void startAutoScroll() {
		// Clearing first guarantees at most one pending auto-scroll, so repeated resumes or
		// touch-ups do not speed up the carousel.
		stopAutoScroll();
		if (isAdded() && featuredViewPager.getAdapter()!=null && featuredViewPager.getAdapter().getCount() > 0) {
			handler.postDelayed(autoScrollRunnable, 5000L);
		}
	}

	/**
	 * Loading and parsing run off the main thread; the view work is posted back only while the
	 * activity is alive and not finishing and the fragment is still added, so a closed screen
	 * ignores late results.
	 */
	public void init() {
		ThreadTools.getWorker().submit(new Runnable() {
			@Override
			public void run() {
				// Without assets nothing is loaded, and the progress bar stays visible.
				if (LViS.getInstance().getAssets() == null) {
					return;
				}

				List<DiscoverCategory> categories = getDiscoverCategories();
				Map<String, List<DiscoverElement>> elementsByTag = filterSupported(loadElements(categories));
				DiscoverFragment.this.elementsByTag =  elementsByTag;
				String discoverFeaturedCarouselTag = getDiscoverFeaturedCarouselTag();
				int discoverFeaturedMaxCarouselItems = getDiscoverFeaturedMaxCarouselItems();
				// Must run before limitElements, because it removes the carousel entry from
				// elementsByTag; the rows and the field therefore exclude that category.
				final Pair<String, List<DiscoverElement>> featuredCarouselElements = extractFeatured(elementsByTag, discoverFeaturedCarouselTag, discoverFeaturedMaxCarouselItems);
				final Map<String, List<DiscoverElement>> limitedElementsByTag = limitElements(elementsByTag, discoverFeaturedMaxCarouselItems);

				if (getActivity() != null) {
					if (!getActivity().isFinishing()) {
						getActivity().runOnUiThread(() -> {
							if (DiscoverFragment.this.isAdded()) {
								progressBar.setVisibility(View.GONE);
								setupFeaturedCarousel(featuredCarouselElements);
								setupFeaturedTiles();
								buildCategoryRows(rootView, limitedElementsByTag);
							}
						});
					}
				}

			}
		});
	}

	/**
	 * Sorts in place by the numeric order string, but leaves the list as configured if any
	 * category has a null order. Unparsable orders count as Integer.MAX_VALUE and go last;
	 * Collections.sort is stable, so orders "2", "x", "1" end as 1, 2, x, and ties keep config
	 * order.
	 */
	private void sortCategories(List<DiscoverCategory> categories) {
		for (DiscoverCategory category: categories) {
			if (category.order == null) {
				return;
			}
		}

		Collections.sort(categories, new Comparator<DiscoverCategory>() {

			@Override
			public int compare(DiscoverCategory o1, DiscoverCategory o2) {
				Integer order1;
				Integer order2;

				String strOrder1 = o1.order;
				String strOrder2 = o2.order;
				try {
					order1 = Integer.valueOf(strOrder1);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					order1 = Integer.MAX_VALUE;
				}

				try {
					order2 = Integer.valueOf(strOrder2);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					order2 = Integer.MAX_VALUE;
				}

				return order1.compareTo(order2);
			}
		});
	}

	private void bindViews(View rootView) {
		progressBar = rootView.findViewById(R.id.progress);

		featuredTilesContainer = rootView.findViewById(R.id.featured_tiles_container);
		featuredTileFirst = rootView.findViewById(R.id.featured_tile_first_container);
		featuredTileFirstImage = rootView.findViewById(R.id.featured_tile_first_image);
		featuredTileSecond = rootView.findViewById(R.id.featured_tile_second_container);
		featuredTileSecondImage = rootView.findViewById(R.id.featured_tile_second_image);
		// Both tile images crop to fill, because their aspect ratio is set later in
		// setupFeaturedTiles.
		featuredTileFirstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		featuredTileSecondImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		featuredCarouselContainer = rootView.findViewById(R.id.featured_carousel_container);
		featuredViewPager = rootView.findViewById(R.id.featured_carousel_view_pager);
		featuredCarouselImage = rootView.findViewById(R.id.featured_carousel_image);
		featuredIndicator = rootView.findViewById(R.id.featured_carousel_indicator);

		featuredBaseTop = rootView.findViewById(R.id.featured_base_top);
		featuredBaseBottom = rootView.findViewById(R.id.featured_base_bottom);
	}

	/**
	 * Removes the entry whose key equals the carousel tag from the given map and returns it capped
	 * at max items (a negative max means no cap); returns null if the tag is absent or its list is
	 * null or empty, yet the entry is removed in either case.
	 */
	@Nullable
	private Pair<String, List<DiscoverElement>> extractFeatured(Map<String, List<DiscoverElement>> elementsByTag, String discoverFeaturedCarouselTag, int discoverFeaturedMaxCarouselItems) {
		Pair<String, List<DiscoverElement>> pair = null;

		Iterator<Entry<String, List<DiscoverElement>>> it = elementsByTag.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, List<DiscoverElement>> entry = it.next();
			if (entry.getKey().equals(discoverFeaturedCarouselTag)) {
				List<DiscoverElement> value = entry.getValue();
				if (value != null && !value.isEmpty()) {
					if (discoverFeaturedMaxCarouselItems >= 0 && value.size() > discoverFeaturedMaxCarouselItems) {
						// subList is a view of the loaded list, not a copy; with max 5 and 8
						// elements, elements 0 to 4 are kept.
						value = value.subList(0, discoverFeaturedMaxCarouselItems);
					}
					pair = new Pair<>(entry.getKey(), value);
				}
				it.remove();
			}
		}

		return pair;
	}

	/**
	 * Hides the carousel when there is no featured pair; otherwise sets up pages, the indicator,
	 * per-page background art and touch-driven pause of auto-scroll.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setupFeaturedCarousel(final @Nullable Pair<String, List<DiscoverElement>> pair) {
		if (pair == null) {
			featuredCarouselContainer.setVisibility(View.GONE);
			return;
		} else {
			featuredCarouselContainer.setVisibility(View.VISIBLE);
		}

		final List<DiscoverElement> elements = pair.second;
		DiscoverFeaturedCategoryAdapter adapter = new DiscoverFeaturedCategoryAdapter(getChildFragmentManager(), elements, new DiscoverFeaturedCategoryAdapter.ItemClickListener() {
			@Override
			public void onItemClick(DiscoverElement element) {
				// Resolves the tapped element to a GridCell; searcherListener then shows it.
				DiscoverElementsHelper.getGridCell(element, searcherListener);
			}
		});

		featuredViewPager.setClipToPadding(false);
		// Keeps three pages on each side alive so neighbouring pages are not recreated while the
		// carousel slides.
		featuredViewPager.setOffscreenPageLimit(3);
		featuredViewPager.setAdapter(adapter);
		featuredIndicator.attachToViewPager(featuredViewPager);

		pageChangeListener = new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Guards against a position past the list, then swaps the large background image
				// and picks the top and bottom base art by content type: video, editorial (article
				// or image_gallery), or any other type.
				if (position < elements.size()) {
					DiscoverElement element = elements.get(position);
					String bigImageUrl = UrlTools.fixUrl(element.heroImageUrl);
					featuredCarouselImage.load(bigImageUrl);

					boolean isVideo = "video".equals(element.contentType);
					boolean isEditorialElement = "article".equals(element.contentType) ||
							"image_gallery".equals(element.contentType);
					if (isVideo) {
						featuredBaseTop.setImageResource(R.drawable.theme_discover_featured_video_base_top_image);
						featuredBaseBottom.setImageResource(R.drawable.theme_discover_featured_video_base_bottom_image);
					} else if (isEditorialElement) {
						featuredBaseTop.setImageResource(R.drawable.theme_discover_featured_editorial_base_top_image);
						featuredBaseBottom.setImageResource(R.drawable.theme_discover_featured_editorial_base_bottom_image);
					} else {
						featuredBaseTop.setImageResource(R.drawable.theme_discover_featured_element_base_top_image);
						featuredBaseBottom.setImageResource(R.drawable.theme_discover_featured_element_base_bottom_image);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) { }
		};

		featuredViewPager.addOnPageChangeListener(pageChangeListener);
		// The listener does not fire for the page already showing, so it is called once by hand to
		// load the initial background and base images.
		pageChangeListener.onPageSelected(featuredViewPager.getCurrentItem());

		featuredViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Resumes auto-scroll when the finger lifts or the gesture is cancelled,
						// and pauses on touch-down so the carousel does not move under the user.
						startAutoScroll();
						break;
					case MotionEvent.ACTION_DOWN:
						stopAutoScroll();
						break;
				}
				// Returning false leaves the event to the ViewPager, so swiping still works.
				return false;
			}
		});

		startAutoScroll();
	}

	/**
	 * Shows the tiles block only when tiles are enabled and at least one tile image is configured.
	 * Two images make two square tiles; a single image gets a 9:16 ratio and the other tile is
	 * hidden.
	 */
	private void setupFeaturedTiles() {
		String tileFirstImage = getFeatureTileImage("tile1_image");
		String tileSecondImage = getFeatureTileImage("tile2_image");
		String tileFirstUrl = getDiscoverFeaturedTileUrl("tile1_url");
		String tileFirstUri = getDiscoverFeaturedTileUrl("tile1_uri");

		String tileSecondUrl = getDiscoverFeaturedTileUrl("tile2_url");
		String tileSecondUri = getDiscoverFeaturedTileUrl("tile2_uri");
		Boolean isTilesEnabled = isDiscoverFeaturedTilesEnabled();

		if ((tileFirstImage.isEmpty() && tileSecondImage.isEmpty()) || !isTilesEnabled) {
			featuredTilesContainer.setVisibility(View.GONE);
			return;
		} else {
			featuredTilesContainer.setVisibility(View.VISIBLE);
		}

		if (!tileFirstImage.isEmpty() && !tileSecondImage.isEmpty()){
			featuredTileFirstImage.setAspectRatio(1f);
			featuredTileSecondImage.setAspectRatio(1f);
		} else {
			featuredTileFirstImage.setAspectRatio(9f / 16f);
			featuredTileSecondImage.setAspectRatio(9f / 16f);
		}

		if (!tileFirstImage.isEmpty()) {
			Picasso.with(getActivity()).load(UrlTools.fixUrl(tileFirstImage)).into(featuredTileFirstImage);
			featuredTileFirstImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-empty URI opens through the activity's URI handling; an empty URI
					// falls back to the tile URL and its configured target; a null URI makes the
					// tap do nothing.
					if (tileFirstUri != null) {
						if(!tileFirstUri.isEmpty()){
							openLink(tileFirstUri);
						} else {
							openFeaturedTile(tileFirstUrl, true);
						}
					}
				}
			});
		} else {
			featuredTileFirst.setVisibility(View.GONE);
		}

		if (!tileSecondImage.isEmpty()) {
			Picasso.with(getActivity()).load(UrlTools.fixUrl(tileSecondImage)).into(featuredTileSecondImage);
			featuredTileSecondImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rules as the first tile, using the tile 2 keys.
					if (tileSecondUri != null) {
						if(!tileSecondUri.isEmpty()){
							openLink(tileSecondUri);
						} else {
							openFeaturedTile(tileSecondUrl, false);
						}
					}
				}
			});
		} else {
			featuredTileSecond.setVisibility(View.GONE);
		}
	}

	/**
	 * The activity is null once the fragment is detached, in which case the tap is ignored.
	 */
	private void openLink(String link) {
		HomeActivity activity = (HomeActivity) getActivity();
		if (activity != null) activity.openAnyURI(link);
	}

	private void openFeaturedTile(String url, boolean isFirst) {
		String target = getDiscoverFeaturedTileTarget(isFirst ? "tile1_target" : "tile2_target");
		// Only the exact target "external" opens outside the app; any other value opens in-app
		// with the primary dark colour.
		if (target.equals("external")) {
			UrlTools.openUrlExternally(getActivity(), url);
		} else {
			UrlTools.openUrlInternally(getActivity(), url, R.color.colorPrimaryDark);
		}
	}

	/**
	 * Sends one GET built from all categories and reads the top-level "data" object, keyed by
	 * getKeyForTag of each category's tag. Each array is deserialized, each element gets its event
	 * looked up by eventId, and the list is filtered by topicsHelper. Any exception, such as a
	 * network error, bad JSON or a missing key, stops the loop, and the map keeps only the
	 * categories already done (empty if the request itself failed).
	 */
	private Map<String, List<DiscoverElement>> loadElements(List<DiscoverCategory> categories) {
		Map<String, List<DiscoverElement>> map = new HashMap<>();
		try {
			String jsonResult = HttpTools.httpGet(DiscoverElementsHelper.getRequest(categories));

			JsonParser parser = GsonTools.getJsonParser();
			JsonElement parse = parser.parse(jsonResult);
			JsonObject top = parse.getAsJsonObject();

			JsonObject dataObject = top.get("data").getAsJsonObject();
			for (DiscoverCategory category : categories) {
				String key = getKeyForTag(category.filter_by_tag);
				JsonElement element = dataObject.get(key);
				JsonArray jsonArray = element.getAsJsonArray();

				List<DiscoverElement> list = Enmasse.getGson().fromJson(jsonArray, new TypeToken<List<DiscoverElement>>(){}.getType());
				for (DiscoverElement object : list) {
					object.event = DiscoverElementsHelper.getEvent(object.eventId);
				}

				List<DiscoverElement> discoverElements = topicsHelper.filterDiscoverElements(list);

				map.put(key, discoverElements);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Returns a new map holding only non-empty lists, each capped at discoverMaxItems (no cap if
	 * negative); the input map is not changed.
	 */
	private Map<String, List<DiscoverElement>> limitElements(Map<String, List<DiscoverElement>> elementsByTag, int discoverMaxItems) {
		Map<String, List<DiscoverElement>> result = new HashMap<>();

		for (Iterator<Entry<String, List<DiscoverElement>>> it = elementsByTag.entrySet().iterator(); it.hasNext();) {
			Entry<String, List<DiscoverElement>> entry = it.next();
			List<DiscoverElement> value = entry.getValue();
			if (value != null && !value.isEmpty()) {
				if (discoverMaxItems >= 0 && value.size() > discoverMaxItems) {
					value = value.subList(0, discoverMaxItems);
				}
				result.put(entry.getKey(), value);
			}
		}

		return result;
	}

	/**
	 * Returns a new map without null or empty lists and without elements whose content type the
	 * helper flags as unsupported. A list that filters down to nothing stays as an empty list;
	 * limitElements later drops it.
	 */
	private Map<String, List<DiscoverElement>> filterSupported(Map<String, List<DiscoverElement>> elementsByTag) {
		Map<String, List<DiscoverElement>> result = new HashMap<>();

		for (Iterator<Entry<String, List<DiscoverElement>>> it = elementsByTag.entrySet().iterator(); it.hasNext();) {
			Entry<String, List<DiscoverElement>> entry = it.next();
			List<DiscoverElement> value = entry.getValue();
			if (value != null && !value.isEmpty()) {
				List<DiscoverElement> listFiltered = new ArrayList<>();
				for(int i=0; i < value.size(); i++){
					DiscoverElement element = value.get(i);
					if(!DiscoverElementsHelper.isNotSupportedElementByContentType(element.contentType)){
						listFiltered.add(element);
					}
				}
				result.put(entry.getKey(), listFiltered);
			}
		}

		return result;
	}

	private void buildCategoryRows(View rootView, Map<String, List<DiscoverElement>> elementsByTag) {
		LinearLayout discoverContainer = rootView.findViewById(R.id.discover_container);
		// Clearing first keeps a repeated build from stacking duplicate rows.
		discoverContainer.removeAllViews();

		// Categories are fetched again here because sortCategories sorts the list in place.
		List<DiscoverCategory> categories = getDiscoverCategories();

		sortCategories(categories);

		for (DiscoverCategory category : categories) {
			List<DiscoverElement> list = elementsByTag.get(getKeyForTag(category.filter_by_tag));
			// Skips categories with no loaded elements, which also ensures buildCategoryRow never
			// sees a null list.
			if (list != null && list.size() > 0) {
				View row = buildCategoryRow(category, elementsByTag);
				discoverContainer.addView(row);
			}
		}
	}

	/**
	 * Inflates one titled horizontal row of cells for the category, plus a "see all" link that
	 * opens the category in the LatestFragment.
	 */
	private View buildCategoryRow(DiscoverCategory category, Map<String, List<DiscoverElement>> elementsByTag) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent, so each cell gets layout params set by hand below.
		View rootView = inflater.inflate(R.layout.discover_row, null);

		TextView labelTV = rootView.findViewById(R.id.label);
		labelTV.setText(category.category_title);

		LinearLayout discoverRowContainer = rootView.findViewById(R.id.discover_row_container);

		// A base gap of 5dp converted to pixels; the outer edges use three times this.
		int spaceSize = (int) DeviceTools.dpToPx(5);

		String filterCategoryKey = getKeyForTag(category.filter_by_tag);
		final List<DiscoverElement> list = elementsByTag.get(filterCategoryKey);
		for (int pos = 0; pos < list.size(); pos++) {
			final DiscoverElement element = list.get(pos);

			View eView = inflater.inflate(R.layout.discover_cell, null);

			ImageView imageView = eView.findViewById(R.id.cell_image);
			TextView textView = eView.findViewById(R.id.cell_text);
			ImageView labelView = eView.findViewById(R.id.cell_type_label);

			ImageScaleView creativeTop = eView.findViewById(R.id.discover_creative_layer_top);
			ImageScaleView creativeBottom = eView.findViewById(R.id.discover_creative_layer_bottom);

			String bigImageUrl = UrlTools.fixUrl(element.heroImageUrl);
			// Images load asynchronously through Picasso, so rows appear before their pictures.
			Picasso.with(getContext()).load(bigImageUrl).into(imageView);

			textView.setText(element.title);

			boolean isVideo = "video".equals(element.contentType);
			boolean isEditorialElement = "article".equals(element.contentType) ||
					"image_gallery".equals(element.contentType);
			if (isVideo) {
				creativeTop.setImageResource(R.drawable.theme_discover_video_creative_top_image);
				creativeBottom.setImageResource(R.drawable.theme_discover_video_creative_bottom_image);
			} else if (isEditorialElement) {
				creativeTop.setImageResource(R.drawable.theme_discover_editorial_creative_top_image);
				creativeBottom.setImageResource(R.drawable.theme_discover_editorial_creative_bottom_image);
			} else {
				creativeTop.setImageResource(R.drawable.theme_discover_element_creative_top_image);
				creativeBottom.setImageResource(R.drawable.theme_discover_element_creative_bottom_image);
			}

			LabelsHelper.setElementLabel(element.contentType, labelView);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The first cell gets a triple left margin and the cell at index 4 a triple right
			// margin; every other side gets one gap, so with 5 items the row has 15dp padding at
			// both ends.
			int leftMargin = pos==0 ? spaceSize*3 : spaceSize;
			int rightMargin = pos==4 ? spaceSize*3 : spaceSize;
			params.setMargins(leftMargin, 0, rightMargin, 0);
			eView.setLayoutParams(params);

			discoverRowContainer.addView(eView);

			eView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiscoverElementsHelper.getGridCell(element, searcherListener);
				}
			});
		}

		labelTV.setText(category.category_title);

		String tag = category.filter_by_tag;
		TextView seeAll = rootView.findViewById(R.id.see_all);
		seeAll.setText(AppSetup.getString("theme_localizable_see_all_string"));

		rootView.findViewById(R.id.see_all_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity activity = (HomeActivity) getActivity();
				if (activity != null) {
					LatestFragment latestFragment = activity.getLatestFragment();
					if (latestFragment != null) {
						// Passes the field map, which is filtered but uncapped, so "see all" can
						// show more than the row; the raw tag and the category's order_by and
						// title go along.
						latestFragment.showSeeAllFragment(DiscoverFragment.this.elementsByTag, tag, category.order_by, false, category.category_title);
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Callback for DiscoverElementsHelper.getGridCell; it hands the found GridCell to the
	 * activity's LatestFragment to display.
	 */
	private DiscoverElementsHelper.DiscoverElementsSearcherListener searcherListener = new DiscoverElementsHelper.DiscoverElementsSearcherListener() {
		@Override
		public void onElementFound(GridCell element) {
			((HomeActivity) getActivity()).getLatestFragment().showElement(element);
		}
	};
}
