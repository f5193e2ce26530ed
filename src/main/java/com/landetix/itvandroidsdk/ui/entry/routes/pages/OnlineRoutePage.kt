/*
 * A page of the entry route flow that shows an enter-online button and a looping animation of
 * seven images. `bind` fills the button from a competition and forwards its clicks to
 * `onEnterOnlineButtonClick`. Attaching to the window fades the images out over 1 500 ms, then
 * posts `startAnimation` 2 000 ms later. Each cycle pops the images in one after another and, once
 * the last has landed, fades them all out again. Each cycle then reposts itself on the inherited
 * `uiHandler` every 5 000 ms. Every animator is stored in the inherited `animators` list, and
 * `clearAnimators` is called at the start of each cycle.
 */
package com.landetix.itvandroidsdk.ui.entry.routes.pages

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.fadeOut
import com.landetix.itvandroidsdk.utilities.extensions.visible

/**
 * Online route page.
 *
 * @constructor
 * Constructor.
 *
 * @param context A Context object used to access application assets.
 * @param attrs An AttributeSet passed to our parent.
 * @param defStyleAttr An attribute in the current theme that contains a reference to a style
 * resource that supplies default values for the view. Can be 0 to not look for defaults.
 */
internal class OnlineRoutePage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EntryRoutePage(context, attrs, defStyleAttr) {
    /**
     * Online entry button click callback.
     */
    var onEnterOnlineButtonClick: () -> Unit = {}

    /**
     * Read from a string resource on every access, so it follows the current locale.
     */
    override val title: String
        get() = context.getString(R.string.title_online)

    /**
     * Called with the competition to show; the button must already exist in the inflated layout
     * because it is looked up by id here.
     */
    override fun bind(competition: Competition) {
        findViewById<ItvButton>(R.id.itvEntryButton).apply {
            // A non-null `buttonText` is HTML-escaped before use as the header; a null value falls
            // back to the default enter-online string.
            setHeaderText(competition.buttonText?.escapeHtml() ?: context.getString(R.string.text_enter_online_now))
            onClick {
                // The callback is read when the click happens, so a handler assigned after `bind`
                // still takes effect; the default does nothing.
                onEnterOnlineButtonClick()
            }
        }
    }

    /**
     * The view_page_route_online layout must contain itvEntryButton and itvRouteOnlineImage1 to 7,
     * since every one of them is found by id in this class.
     */
    override val layoutResId: Int
        get() = R.layout.view_page_route_online

    /**
     * Each attach schedules a fresh cycle 2 000 ms later, which gives the 1 500 ms fade-out below
     * time to finish before the images are reset.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // ! hide all images

        animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage1).fadeOut(duration = 1_500))
        // All seven fades start together with the same duration; their handles go into `animators`
        // like the others.
        animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage2).fadeOut(duration = 1_500))
        animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage3).fadeOut(duration = 1_500))
        animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage4).fadeOut(duration = 1_500))
        animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage5).fadeOut(duration = 1_500))
        animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage6).fadeOut(duration = 1_500))
        animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage7).fadeOut(duration = 1_500))

        // ! start animation incl. waiting after hide

        uiHandler.postDelayed({ startAnimation() }, 2_000L)
    }

    /**
     * Starts the animation.
     */
    private fun startAnimation() {
        // ! clear all running animators, we will restart them

        clearAnimators()

        // ! prepare all images (make them visible but scaled to zero)

        findViewById<ImageView>(R.id.itvRouteOnlineImage1).apply {
            // Scale and alpha are zeroed before `visible()`, so the image never shows at full size
            // for a frame before its pop-in starts.
            scaleX = 0F
            scaleY = 0F
            alpha = 0F
            visible()
        }
        findViewById<ImageView>(R.id.itvRouteOnlineImage2).apply {
            scaleX = 0F
            scaleY = 0F
            alpha = 0F
            visible()
        }
        findViewById<ImageView>(R.id.itvRouteOnlineImage3).apply {
            scaleX = 0F
            scaleY = 0F
            alpha = 0F
            visible()
        }
        findViewById<ImageView>(R.id.itvRouteOnlineImage4).apply {
            scaleX = 0F
            scaleY = 0F
            alpha = 0F
            visible()
        }
        findViewById<ImageView>(R.id.itvRouteOnlineImage5).apply {
            scaleX = 0F
            scaleY = 0F
            alpha = 0F
            visible()
        }
        findViewById<ImageView>(R.id.itvRouteOnlineImage6).apply {
            scaleX = 0F
            scaleY = 0F
            alpha = 0F
            visible()
        }
        findViewById<ImageView>(R.id.itvRouteOnlineImage7).apply {
            scaleX = 0F
            scaleY = 0F
            alpha = 0F
            visible()
        }

        // ! animate alpha + scale for all images with a different delay by using an overshoot animator

        findViewById<ImageView>(R.id.itvRouteOnlineImage1).animate()
            .alpha(1F)
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(500)
            .setInterpolator(overshootInterpolator)
            .setStartDelay(100)
            .apply {
                // Tracking the animator lets the next cycle's `clearAnimators` call reach it.
                animators.add(this)
                // Starts the animation now instead of on the next frame; `setStartDelay(100)`
                // still holds it for 100 ms first.
                start()
            }

        // Each image's delay is 100 ms later than the one before, so images 1 to 7 land in order,
        // e.g. image 2 begins at 200 ms and ends near 700 ms.
        findViewById<ImageView>(R.id.itvRouteOnlineImage2).animate()
            .alpha(1F)
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(500)
            .setInterpolator(overshootInterpolator)
            .setStartDelay(200)
            .apply {
                animators.add(this)
                start()
            }

        findViewById<ImageView>(R.id.itvRouteOnlineImage3).animate()
            .alpha(1F)
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(500)
            .setInterpolator(overshootInterpolator)
            .setStartDelay(300)
            .apply {
                animators.add(this)
                start()
            }

        findViewById<ImageView>(R.id.itvRouteOnlineImage4).animate()
            .alpha(1F)
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(500)
            .setInterpolator(overshootInterpolator)
            .setStartDelay(400)
            .apply {
                animators.add(this)
                start()
            }

        findViewById<ImageView>(R.id.itvRouteOnlineImage5).animate()
            .alpha(1F)
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(500)
            .setInterpolator(overshootInterpolator)
            .setStartDelay(500)
            .apply {
                animators.add(this)
                start()
            }

        findViewById<ImageView>(R.id.itvRouteOnlineImage6).animate()
            .alpha(1F)
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(500)
            .setInterpolator(overshootInterpolator)
            .setStartDelay(600)
            .apply {
                animators.add(this)
                start()
            }

        // ! we need to wait for the last animation to end as we need to restart the animator

        findViewById<ImageView>(R.id.itvRouteOnlineImage7).animate()
            .alpha(1F)
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(500)
            .setInterpolator(overshootInterpolator)
            .setStartDelay(700)
            .withEndAction {
                // Runs only when image 7's animation ends normally, near 700 + 500 = 1 200 ms into
                // the cycle. With a 3 000 ms fade this ends near 4 200 ms, before the next cycle
                // at 5 000 ms.
                animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage1).fadeOut(duration = 3_000))
                animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage2).fadeOut(duration = 3_000))
                animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage3).fadeOut(duration = 3_000))
                animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage4).fadeOut(duration = 3_000))
                animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage5).fadeOut(duration = 3_000))
                animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage6).fadeOut(duration = 3_000))
                // These seven fades are created inside the end action, so they join `animators`
                // about 1 200 ms after the cycle starts and are cleared by the next cycle.
                animators.add(findViewById<ImageView>(R.id.itvRouteOnlineImage7).fadeOut(duration = 3_000))
            }.apply {
                // The animator that carries the end action is tracked as well.
                animators.add(this)
                start()
            }

        // ! restart animation

        uiHandler.postDelayed({ startAnimation() }, 5_000L)
    }

    /**
     * [OnlineRoutePage] static data.
     */
    companion object {
        /**
         * Tag to use for logging purposes.
         */
        const val TAG = "OnlineRoutePage"
    }
}
