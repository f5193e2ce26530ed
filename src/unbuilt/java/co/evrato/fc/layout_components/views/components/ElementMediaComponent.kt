/*
 * Shows one element's media as a swipeable gallery, a video player or a single image. All three
 * are stacked full-size in one ConstraintLayout, and only the one matching the media type is made
 * visible. setElementData, called from the constructor and again on reuse, hides all three and
 * then picks a setter by media type. The height is the measured width times an aspect ratio: the
 * constructor's ratio first, replaced by the element's forced ratio when one is set. The video
 * listener forwards first-frame and mute events to the element's autoplay callback.
 */
package co.evrato.fc.layout_components.views.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import co.evrato.fc.layout_components.R
import co.evrato.fc.layout_components.enums.AspectRatio
import co.evrato.fc.layout_components.enums.MediaType
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.MediaModel
import co.evrato.fc.layout_components.views.misc.CustomPagerAdapter
import co.evrato.fc.layout_components.views.misc.GridVideoPlayerView
import com.squareup.picasso.Picasso

@SuppressLint("ViewConstructor")
class ElementMediaComponent(
    context: Context,
    ratio: AspectRatio,
    var elementData: ElementDataModel,
    private val themeVideoPlayerMuteIcon: String,
    private val themeVideoPlayerUnmuteIcon: String
) : ConstraintLayout(context), BaseComponentInterface {

    private val imageElement = ImageView(context)
    private val videoElement = GridVideoPlayerView(context)
    val galleryElement = ViewPager(context)

    private var galleryElementAdapter: CustomPagerAdapter? = null

    /**
     * Read through from the current elementData, so its value changes after each setElementData
     * call.
     */
    val mediaType: MediaType
        get() = elementData.mediaType

    init {
        post {
            // For example, a measured width of 1080 and a ratio of 0.5 give a height of 540.
            layoutParams.height =
                (measuredWidth * ratio.ratio).toInt()

            elementData.forcedRatio?.let {
                // RATIO_NONE hides the whole component instead of sizing it.
                this.visibility = if (it == AspectRatio.RATIO_NONE) View.GONE else View.VISIBLE
                layoutParams.height =
                    (measuredWidth * it.ratio).toInt()
            }
        }

        // Children added later draw above earlier ones, so the image draws over the video and the
        // video over the gallery.
        addView(galleryElement, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        videoElement.id = R.id.element_media_component_video
        addView(videoElement, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        imageElement.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageElement, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        setElementData(elementData)
    }

    private fun setGallery(gallery: ArrayList<MediaModel>?) {
        // A null list reaches the run branch below and hides the gallery, the same as an empty
        // list does.
        gallery?.let {
            if (it.isEmpty()) {
                galleryElement.visibility = View.GONE
            } else {
                galleryElement.visibility = View.VISIBLE
                galleryElement.id = R.id.element_media_component_gallery
                // Keeps every page except the visible one alive offscreen. For example, 5 items
                // give a limit of 4, so pages are not rebuilt when swiping.
                galleryElement.offscreenPageLimit = it.size - 1

                galleryElementAdapter =
                    CustomPagerAdapter(context, it, themeVideoPlayerUnmuteIcon, themeVideoPlayerMuteIcon)

                galleryElement.adapter = galleryElementAdapter

                galleryElement.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

                    override fun onPageSelected(position: Int) {
                        // Looks up the pager's current adapter at selection time and lets it react
                        // to the newly selected page.
                        val adapter: CustomPagerAdapter = galleryElement.adapter as CustomPagerAdapter
                        adapter.onPageChanged(position)
                    }
                })
            }
        } ?: run {
            galleryElement.visibility = View.GONE
        }
    }

    private fun setImage(imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) {
            imageElement.visibility = View.GONE
        } else {
            imageElement.visibility = View.VISIBLE

            this.post {
                Picasso.with(context).load(imageUrl).into(imageElement)
            }
        }
    }

    private fun setVideo(videoUrl: String?) {
        if (videoUrl.isNullOrEmpty()) {
            videoElement.visibility = View.GONE
            videoElement.tag = ""
        } else {
            videoElement.visibility = View.VISIBLE
            videoElement.tag = videoUrl
            videoElement.muteIcon = themeVideoPlayerUnmuteIcon
            videoElement.unmuteIcon = themeVideoPlayerMuteIcon
            videoElement.setBackgroundColor(Color.BLACK)

            videoElement.videoListener = object : GridVideoPlayerView.GridVideoListener {

                // The first rendered frame signals the element's autoplay callback to start
                // playing. Nothing happens if no callback is set.
                override fun onRenderedFirstFrame(videoTitle: String?) {
                    elementData.autoplayCallback?.startPlaying()
                }

                override fun onVideoStop(videoTitle: String?, duration: Long, percentageWatched: Float) {
                }

                override fun onToggleMute(videoTitle: String?, mute: Boolean) {
                    if (mute) {
                        elementData.autoplayCallback?.mute()
                    } else {
                        elementData.autoplayCallback?.unmute()
                    }
                }
            }
        }
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        this.elementData = elementDataModel

        // Lets data set after construction resize or hide the component. Without a forced ratio,
        // the current height is kept.
        elementDataModel.forcedRatio?.let {
            post {
                visibility = if (it == AspectRatio.RATIO_NONE) View.GONE else View.VISIBLE
                layoutParams.height = (measuredWidth * it.ratio).toInt()
            }
        }

        // Everything is hidden first so that no view from the previous data stays visible when the
        // new type differs.
        galleryElement.visibility = View.GONE
        videoElement.visibility = View.GONE
        imageElement.visibility = View.GONE

        // Video and image read only the first media item. Other types, and a null media list,
        // leave all three views hidden.
        elementDataModel.media?.let { media ->
            when (elementDataModel.mediaType) {
                MediaType.GALLERY -> setGallery(media)
                MediaType.VIDEO -> setVideo(media[0].url)
                MediaType.IMAGE -> setImage(media[0].url)
                else -> {}
            }
        }
    }
}
