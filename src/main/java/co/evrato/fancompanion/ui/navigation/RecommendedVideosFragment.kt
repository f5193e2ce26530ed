/*
 * Shows an end-of-video screen. It has the finished video's image, a "see all" link and a row of
 * up to carouselItemCount recommended cells. In onViewCreated the labels come from AppSetup, and
 * the loading of discover elements starts by the configured tag. The results come back in
 * onDataLoaded, which builds the row. Taps on the cells, the image and "see all" are sent to
 * HomeActivity's latestFragment. The caller sets endedVideo before the view is created, and it
 * drives both the image and which element the row skips.
 */
package co.evrato.fancompanion.ui.navigation

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.injection.DaggerComponentFactory
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.DiscoverElement
import co.evrato.fancompanion.model.GridCell
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.ui.HomeActivity
import co.evrato.fancompanion.ui.navigation.discover.utils.DiscoverElementsHelper
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.fancompanion.util.LabelsHelper
import co.evrato.mercury.tools.DeviceTools
import co.evrato.mercury.tools.UrlTools
import co.evrato.mercury.views.ImageScaleView

import com.squareup.picasso.Picasso

import javax.inject.Inject

class RecommendedVideosFragment : Fragment(), View.OnClickListener, DiscoverElementsHelper.DiscoverElementsLoadingListener {

    private var tag: String? = null
    private var orderBy: String? = null
    /**
     * Set from outside. When it is null or has no element, the image stays empty, tapping the
     * image does nothing and no cell is skipped.
     */
    var endedVideo: GridCell? = null
    /**
     * Read in onViewCreated before loading starts, and used in onDataLoaded as the maximum number
     * of cells.
     */
    private var carouselItemCount: Int = 0

    @Inject
    lateinit var topicsHelper: TopicsHelper

    /** Swallows clicks on the fragment's root view */
    object EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // topicsHelper is injected only when the factory exists, and onDataLoaded needs it before
        // it can filter anything.
        val fc: DaggerComponentFactory? = RMApplication.daggerComponentFactory
        if (fc != null) {
            fc.initAppComponent().inject(this)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recommended_videos, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener(EmptyClickListener)

        carouselItemCount = AppSetup.getRecommendedVideoCarouselItems()

        // video image view
        val videoImageView = view.findViewById<ImageView>(R.id.video_image_view)
        if (endedVideo != null && endedVideo!!.getElement() != null)
        {
            val picasso = Picasso.with(context)
            picasso.load(UrlTools.fixUrl(LViSBridge.Parser.getDataTitleImage(endedVideo!!.getElement())))
                .into(videoImageView)
        }

        // watch again
        val watchAgain = view.findViewById<TextView>(R.id.watch_again)
        watchAgain.text = AppSetup.getString("theme_localizable_watch_again_string")

        // more for you
        val label = view.findViewById<TextView>(R.id.label)
        label.text = AppSetup.getString("theme_localizable_more_for_you_string")

        // see all
        val seeAll = view.findViewById<TextView>(R.id.see_all)
        seeAll.text = AppSetup.getString("theme_localizable_see_all_string")
        seeAll.setOnClickListener(this)

        tag = AppSetup.getRecommendedVideoTag()
        orderBy = AppSetup.getRecommendedVideoOrderBy()

        tag?.let {
            // One extra element is asked for, so the row can still fill carouselItemCount cells if
            // the ended video comes back and is skipped. With 4 items, 5 are requested. With no
            // tag, nothing loads and the row stays empty.
            DiscoverElementsHelper.loadDiscoverElementsByTag(it, carouselItemCount + 1, AppSetup.getRecommendedVideoOrderBy(), this)
        }
        videoImageView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // If there is no activity or no latestFragment, the click is ignored.
        val activity = this.activity as HomeActivity?
        if ((activity?.latestFragment) == null) return

        when (v.id) {
            R.id.see_all -> {
                // "See all" opens the list for the same tag and order as the row.
                if (tag != null) {
                    // see all
                    activity.latestFragment!!.showSeeAllFragment(
                        null,
                        tag,
                        orderBy,
                        true,
                        AppSetup.getString("theme_localizable_more_for_you_string")
                    )
                }
            }
            R.id.video_image_view -> {
                // ended video
                if (endedVideo != null && endedVideo!!.getElement() != null) {
                    activity.latestFragment!!.showElement(endedVideo)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("InflateParams")
    override fun onDataLoaded(discoverElements: List<DiscoverElement>) {

        // Elements missing their event get it looked up by eventId before filtering.
        for (discoverElement in discoverElements) {
            if (discoverElement.event == null) {
                discoverElement.event = DiscoverElementsHelper.getEvent(discoverElement.eventId)
            }
        }

        val filterDiscoverElements = topicsHelper.filterDiscoverElements(discoverElements)

        // The data can arrive after the view is gone, and in that case nothing is built.
        val discoverRowContainer =
            view?.findViewById<LinearLayout>(R.id.discover_row_container) ?: return
        val inflater = LayoutInflater.from(context)

        val margin = DeviceTools.dpToPx(5f).toInt()
        //Avoid to load the same video twice
        val endedElementId =
            if ((endedVideo != null && endedVideo!!.getElement() != null)) endedVideo!!.getElement().getId() else -1
        var count = 0
        for (j in filterDiscoverElements.indices) {
            // Cells added are counted, not indices visited. With 4 items and the ended video at
            // index 1, indices 0, 2, 3 and 4 become the four cells.
            if (count >= carouselItemCount) {
                break
            }

            if (endedElementId != filterDiscoverElements[j].elementId) {
                val discoverElement = filterDiscoverElements[j]
                val discoverCell = inflater.inflate(R.layout.discover_cell, null)
                val cellImage = discoverCell.findViewById<ImageView>(R.id.cell_image)
                val cellText = discoverCell.findViewById<TextView>(R.id.cell_text)
                val cellTypeLabel = discoverCell.findViewById<ImageView>(R.id.cell_type_label)
                val creativeLayerTop =
                    discoverCell.findViewById<ImageScaleView>(R.id.discover_creative_layer_top)
                val creativeLayerBottom =
                    discoverCell.findViewById<ImageScaleView>(R.id.discover_creative_layer_bottom)
                val picasso = Picasso.with(context)
                picasso.load(UrlTools.fixUrl(discoverElement.heroImageUrl)).into(cellImage)
                cellText.text = discoverElement.title
                // The content type picks the overlay images: "video" gets the video layers,
                // "article" and "image_gallery" get the editorial ones, and every other type, null
                // included, gets the generic ones.
                val isVideo = "video" == discoverElement.contentType
                val isEditorial = (discoverElement.contentType == "article"
                        || discoverElement.contentType == "image_gallery")

                if (isVideo) {
                    creativeLayerTop.setImageResource(R.drawable.theme_discover_video_creative_top_image)
                    creativeLayerBottom.setImageResource(R.drawable.theme_discover_video_creative_bottom_image)
                } else if (isEditorial) {
                    creativeLayerTop.setImageResource(R.drawable.theme_discover_editorial_creative_top_image)
                    creativeLayerBottom.setImageResource(R.drawable.theme_discover_editorial_creative_bottom_image)
                } else {
                    creativeLayerTop.setImageResource(R.drawable.theme_discover_element_creative_top_image)
                    creativeLayerBottom.setImageResource(R.drawable.theme_discover_element_creative_bottom_image)
                }
                LabelsHelper.setElementLabel(discoverElement.contentType, cellTypeLabel)
                val params =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The outer margins depend on j, the index in the filtered list. Index 0 gets a
                // triple left margin and index 4 a triple right margin. With 5 dp as the margin,
                // that is 15 dp on those sides and 5 dp elsewhere.
                params.setMargins(
                    if (j == 0) margin * 3 else margin,
                    0,
                    if (j == 4) margin * 3 else margin,
                    0
                )
                discoverCell.layoutParams = params
                discoverRowContainer.addView(discoverCell)
                // The lambda captures j, so each cell opens its own element.
                discoverCell.setOnClickListener { showDiscoverElement(filterDiscoverElements[j]) }
                count++
            }
        }
    }

    /**
     * The element is turned into a GridCell through a listener. The cell is then shown on
     * latestFragment, and a "more video" click is tracked with the element's title.
     */
    private fun showDiscoverElement(discoverElement: DiscoverElement) {
        DiscoverElementsHelper.getGridCell(
            discoverElement,
            object : DiscoverElementsHelper.DiscoverElementsSearcherListener {
                override fun onElementFound(cell: GridCell) {
                    // Nothing happens unless the fragment still has an activity when the cell is
                    // found.
                    if (activity != null) {
                        val activity = (activity as HomeActivity)
                        activity.getLatestFragment()!!.showElement(cell)

                        RMApplication.sGlobalAnalyticsTracker.track(
                            AnalyticsTracking.getMoreVideoClick(
                                discoverElement.title
                            )
                        )
                    }
                }
            })
    }

}
