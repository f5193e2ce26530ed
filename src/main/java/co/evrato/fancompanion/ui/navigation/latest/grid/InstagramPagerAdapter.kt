/*
 * Supplies one page per carousel sub-item to a ViewPager; each page shows either a Picasso-loaded
 * image or a video player, sized to the ratio given at construction. Each page's root view is its
 * own key object: instantiateItem adds it to the container and returns it, destroyItem removes it,
 * and isViewFromObject compares by identity.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import co.evrato.fancompanion.R
import co.evrato.fancompanion.model.InstagramDataModel
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView
import co.evrato.mercury.views.SimpleAspectRatioImageView

import com.squareup.picasso.Picasso

class InstagramPagerAdapter(private val context: Context, private val media: ArrayList<InstagramDataModel.InstagramGalleryItem>, private val currentRatio: Float) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) = container.removeView(view as View)

    override fun getCount(): Int = media.size

    fun getItem(position: Int): InstagramDataModel.InstagramGalleryItem = media[position]

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)


        val url = media[position].url
        // attachToRoot is false because the page is added to the container explicitly below.
        val layout = inflater.inflate(R.layout.view_instagram_subitem, collection, false) as ViewGroup

        val image = layout.findViewById<SimpleAspectRatioImageView>(R.id.instagram_sub_image)
        val playerView = layout.findViewById<GridVideoPlayerView>(R.id.instagram_sub_player_view)
        image.setAspectRatio(currentRatio)
        playerView.getVideoSurfaceView().setAspectRatio(currentRatio)
        playerView.setMuteIconRes(R.drawable.theme_latest_general_element_mute_icon)
        playerView.setUnmuteIconRes(R.drawable.theme_latest_general_element_unmute_icon)
        playerView.setMuteIconPadding(R.dimen.theme_latest_general_element_mute_icon_padding_dimen)
        // Only VIDEO pages use the player; every other type loads the URL as an image.
        if (media[position].getType() === InstagramMediaType.VIDEO) {
            image.setVisibility(View.GONE)
            playerView.setTag(url)
            // The posted runnable runs on the UI thread once the view is attached, and then shows
            // the player with the URL as its tag.
            playerView.post(object : Runnable {
                override fun run() {
                    playerView.setTag(url)
                    playerView.setVisibility(View.VISIBLE)
                }
            })
        } else {
            image.setVisibility(View.VISIBLE)
            playerView.setVisibility(View.GONE)
            Picasso.with(context).load(url).into(image)
        }
        // Position 2 gives the tag "inst2".
        layout.tag = "inst${position}"
        collection.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
