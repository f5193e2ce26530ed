/*
 * A pager adapter that builds one frame per media item, holding a video player under an image
 * view. Video items only get their URL stored as the player's tag, while other items have Picasso
 * load the URL into the image view. Each page's player is kept in a list by position, and
 * onPageChanged walks that list to set which player plays.
 */
package co.evrato.fc.layout_components.views.misc

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import co.evrato.fc.layout_components.R
import co.evrato.fc.layout_components.enums.MediaType
import co.evrato.fc.layout_components.models.MediaModel

import com.squareup.picasso.Picasso

class CustomPagerAdapter(val context: Context, private val media: ArrayList<MediaModel>, private val muteIcon: String, private val unMuteIcon: String) : PagerAdapter() {
    /**
     * Entries are indexed by page position and are not removed in destroyItem.
     */
    private val videoViews: ArrayList<GridVideoPlayerView> = arrayListOf()

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View?)
    }

    override fun getCount(): Int = media.size

    fun getItem(position: Int): MediaModel {
        return media[position]
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val framelayout = FrameLayout(context)
        val videoView = GridVideoPlayerView(context).apply {
            id = R.id.element_media_subcomponent_video
        }
        // The video view is added first, so the image view added after it is drawn on top.
        framelayout.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        videoView.setMuteIcon(muteIcon)
        videoView.setUnmuteIcon(unMuteIcon)

        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        framelayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Items with a null URL or media type leave both views empty.
        media[position].url?.let {
            media[position].mediaType?.let {
                when(it) {
                    MediaType.VIDEO -> {
                        videoView.tag = media[position].url
                    }
                    else -> {
                        Picasso.with(context).load(media[position].url).into(imageView)
                    }
                }
            }

        }

        // The tag is "inst" plus the position, for example "inst3" for page 3.
        framelayout.setTag("inst$position")
        // Stores the player at the page index; gaps from out-of-order pages are filled with
        // players that have no player created yet, and re-instantiated pages replace their entry.
        while (videoViews.size < position) videoViews.add(GridVideoPlayerView(context))
        if (position < videoViews.size) videoViews[position] = videoView else videoViews.add(videoView)
        collection.addView(framelayout)
        return framelayout
    }

    /**
     * Identity works because instantiateItem returns the frame itself as the page key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    // Plays only the video on the current page and mutes every player
    fun onPageChanged(position: Int) {
        videoViews.size.let {
            for (i in 0 until it) {
                // Players whose player is null are skipped and left unchanged.
                videoViews[i].player?.let {
                    // For position 2, only index 2 gets true and all others get false.
                    it.playWhenReady = i == position
                    videoViews[i].toggleMute(true, false)
                }
            }
        }
    }
}
