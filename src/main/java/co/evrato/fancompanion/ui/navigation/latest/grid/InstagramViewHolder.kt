/*
 * Binds an Instagram grid cell: header text from app setup strings, optional reactions, a media
 * area sized by a ratio read from the cell's custom field, and image, video or carousel media
 * decoded from the cell's JSON. bind runs these steps in a fixed order. loadMediaRatio sets ratio,
 * applyMediaRatio turns it into aspectRatio and drawables, and bindMedia then passes that
 * aspectRatio to the carousel adapter, so the ratio must be applied before the media is bound.
 * Clicks on the logo, header and message mark the item viewed, log a grid click with the
 * permalink, and open either the account or the post.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.lvis.LViSBridge.Parser
import co.evrato.fancompanion.model.GridCell
import co.evrato.fancompanion.model.InstagramDataModel
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.services.lvis.ContentTracker
import co.evrato.fancompanion.ui.navigation.latest.utils.RatioEnum
import co.evrato.fancompanion.util.ReactionsHelper
import co.evrato.mercury.tools.InstagramTools
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView
import co.evrato.mercury.views.AspectRatioRelativeLayout
import co.evrato.mercury.views.SimpleAspectRatioImageView
import co.evrato.mercury.views.SimpleViewPager

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.squareup.picasso.Picasso

import me.relex.circleindicator.CircleIndicator

/**
 * Views are looked up once in the constructor and reused on every bind, so each media branch sets
 * the visibility of all the media views it touches.
 */
class InstagramViewHolder(itemView: View, private val mContext: Activity) : GridViewHolder(itemView) {

    private val header = itemView.findViewById<View>(R.id.instagram_header)
    private val logo = itemView.findViewById<View>(R.id.logo)
    private val mediaContainer = itemView.findViewById<AspectRatioRelativeLayout>(R.id.instagram_media)
    private val authorName = itemView.findViewById<TextView>(R.id.instagram_author_name)
    private val authorFullName = itemView.findViewById<TextView>(R.id.inst_author_full_name)
    private val message = itemView.findViewById<TextView>(R.id.instagram_message)
    private val emojisView = itemView.findViewById<View>(R.id.view_emojis)
    private val emojisLayout = itemView.findViewById<ConstraintLayout>(R.id.emojies_inner_layout)
    private val dividerLine = itemView.findViewById<View>(R.id.divider_line)

    private val background = itemView.findViewById<ImageView>(R.id.background)
    private val creative = itemView.findViewById<ImageView>(R.id.instagram_creative)

    private val playerView = itemView.findViewById<GridVideoPlayerView>(R.id.instagram_player_view)
    private val image = itemView.findViewById<ImageView>(R.id.instagram_image)
    private val pager = itemView.findViewById<SimpleViewPager>(R.id.instagram_pager)
    private val pagerIndicator = itemView.findViewById<CircleIndicator>(R.id.instagram_pager_indicator)

    /**
     * Set by loadMediaRatio; applyMediaRatio treats null and any value it doesn't list as square.
     */
    private var ratio: RatioEnum? = null
    /**
     * Factor last computed by applyMediaRatio; bindMedia hands it to the carousel adapter.
     */
    private var aspectRatio: Float = 0f

    /**
     * Starts from the square drawables, so the square and unknown ratios share them and only
     * portrait and rectangle override them.
     */
    private fun applyMediaRatio() {
        var backgroundImage = R.drawable.theme_latest_instagram_background_square_media_image
        var creativeImage = R.drawable.theme_latest_instagram_creative_square_media_image

        when (ratio) {
            RatioEnum.RATIO_VALUE_SQUARE -> {
                aspectRatio = RATIO_VALUE_ORIGINAL_SQUARE
            }

            RatioEnum.RATIO_VALUE_PORTRAIT -> {
                backgroundImage = R.drawable.theme_latest_instagram_background_portrait_media_image
                creativeImage = R.drawable.theme_latest_instagram_creative_portrait_media_image
                aspectRatio = RATIO_VALUE_ORIGINAL_PORTRAIT
            }

            RatioEnum.RATIO_VALUE_RECTANGLE -> {
                backgroundImage = R.drawable.theme_latest_instagram_background_rectangle_media_image
                creativeImage = R.drawable.theme_latest_instagram_creative_rectangle_media_image
                aspectRatio = RATIO_VALUE_ORIGINAL_RECTANGLE
            }
            else -> {
                aspectRatio = RATIO_VALUE_ORIGINAL_SQUARE
            }

        }
        // The same factor goes to the container, the still image and the video surface, so all
        // media fill one box.
        background.setImageResource(backgroundImage)
        creative.setImageResource(creativeImage)
        mediaContainer.setAspectRatio(aspectRatio)
        (image as SimpleAspectRatioImageView).setAspectRatio(aspectRatio)
        playerView.getVideoSurfaceView().setAspectRatio(aspectRatio)
    }

    private fun loadMediaRatio(cell: GridCell) {
        // The media_ratio string is matched against RatioEnum by findByValue.
        val ratioStr = Parser.getCustomField(cell.element, "media_ratio")
        ratio = RatioEnum.findByValue(ratioStr)
    }

    override fun bind(item: GridCell, position: Int, adapter: GridAdapter) {
        // Hides the divider under the last cell, e.g. position 9 when itemCount is 10.
        dividerLine.visibility = if (position == adapter.itemCount - 1) View.GONE else View.VISIBLE

        authorFullName.text = AppSetup.getString("instagram_cell_name")
        authorName.text = AppSetup.getString("instagram_cell_username")

        val dataAdvertorial = Parser.getDataAdvertorial(item.element)
        val reactionSetId = Parser.getReactionsSet(item.element)
        // Reactions show only for non-advertorial elements whose reactions set id is not -1.
        val showEmojis = !(dataAdvertorial || reactionSetId == -1)
        emojisView.visibility = if (showEmojis) View.VISIBLE else View.GONE

        // Results are fetched and rendered only when reactions are visible, using the cell's event
        // and element.
        if (emojisView.visibility == View.VISIBLE) {
            val results = ContentTracker.getReactionsResults(item.event, item.element)
            ReactionsHelper.renderReactions(this.mContext, emojisLayout, results, item, false)
        }

        // Must run before bindMedia, which reads aspectRatio for the carousel adapter.
        loadMediaRatio(item)
        applyMediaRatio()

        // Captured by all three click listeners and also stored as the row's tag.
        val permaLink = Parser.getInstagramPermaLink(item.element)
        // Logo and header open the account named by the instagram_cell_username setup string; the
        // message opens the post.
        logo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.view()
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getGridClick(permaLink))
                InstagramTools.openInstagramAccount(mContext, AppSetup.getString("instagram_cell_username"))
            }
        })

        header.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.view()
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getGridClick(permaLink))
                InstagramTools.openInstagramAccount(mContext, AppSetup.getString("instagram_cell_username"))
            }
        })

        message.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.view()
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getGridClick(permaLink))
                InstagramTools.openInstagramPost(mContext, permaLink)
            }
        })

        // Overwritten on every bind, so the tag matches the cell currently shown.
        itemView.tag = permaLink

        // Reapplied on every bind with the same values InstagramPagerAdapter gives to carousel
        // players.
        playerView.setMuteIconRes(R.drawable.theme_latest_general_element_mute_icon)
        playerView.setUnmuteIconRes(R.drawable.theme_latest_general_element_unmute_icon)
        playerView.setMuteIconPadding(R.dimen.theme_latest_general_element_mute_icon_padding_dimen)


        bindMedia(item)
    }

    /**
     * On malformed JSON it prints the stack trace and returns, leaving the media views and caption
     * as they were.
     */
    private fun bindMedia(cell: GridCell) {
        val data: InstagramDataModel

        try {
            data = Gson().fromJson(Parser.getInstagramData(cell.element), InstagramDataModel::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return
        }


        // Enum constants are singletons, so identity checks work; any type that is neither
        // CAROUSEL nor VIDEO takes the image branch.
        if (data.getType() === InstagramMediaType.CAROUSEL) {
            image.visibility = View.GONE
            playerView.visibility = View.GONE
            pager.visibility = View.VISIBLE
            pagerIndicator.visibility = View.VISIBLE
            pager.setClipToPadding(false)
            // An empty sub-item list clears the adapter instead of building one with zero pages.
            if (data.getSubItems().size > 0) {
                pager.setAdapter(InstagramPagerAdapter(mContext, data.getSubItems(), aspectRatio))
            } else {
                pager.setAdapter(null)
            }
            // Attached after the adapter is set or cleared, so the indicator picks up the current
            // adapter.
            pagerIndicator.setViewPager(pager)
        } else if (data.getType() === InstagramMediaType.VIDEO) {

            // The still is loaded into the image view, which the player then uses as its shutter
            // view.
            Picasso.with(mContext).load(data.url).into(image)
            playerView.setShutterView(image)
            // Showing and tagging the player with the video URL is deferred to a posted runnable,
            // while the image and pager are hidden right away below.
            playerView.post(object : Runnable {
                override fun run() {
                    playerView.tag = data.url
                    playerView.visibility = View.VISIBLE
                }
            })

            image.visibility = View.GONE
            pager.visibility = View.GONE
            pagerIndicator.visibility = View.GONE
        } else {
            image.visibility = View.VISIBLE
            playerView.visibility = View.GONE
            pager.visibility = View.GONE
            pagerIndicator.visibility = View.GONE

            Picasso.with(mContext).load(data.url).into(image)
        }


        // A null or empty caption becomes an empty string, so a reused row never keeps an earlier
        // caption.
        message.text = if (TextUtils.isEmpty(data.caption)) "" else data.caption
    }

    companion object {
        // Aspect ratios applied to the media container for each media ratio
        private const val RATIO_VALUE_ORIGINAL_SQUARE = 1.0f
        private const val RATIO_VALUE_ORIGINAL_PORTRAIT = 1.25f
        private const val RATIO_VALUE_ORIGINAL_RECTANGLE = 0.5625f
    }
}
