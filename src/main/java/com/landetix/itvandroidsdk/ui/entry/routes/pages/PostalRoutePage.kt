/*
 * Shows the postal entry route and loops an animation of four images while attached to a window.
 * bind copies the two address lines into their text views. onAttachedToWindow first starts 500 ms
 * fade-outs on the images, then starts the loop 1000 ms later. In each cycle, startAnimation grows
 * images 3, 4 and 5 in from zero scale and slides image 2 up into place. It then wobbles image 5,
 * fades all four out and posts the next cycle on uiHandler.
 */
package com.landetix.itvandroidsdk.ui.entry.routes.pages

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.utilities.extensions.fadeOut
import com.landetix.itvandroidsdk.utilities.extensions.visible

/**
 * Page that display the postal entry route
 */
class PostalRoutePage @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : EntryRoutePage(context, attrs, defStyleAttr) {

    override val layoutResId: Int
        get() = R.layout.view_page_route_postal

    override val title: String
        get() = context.getString(R.string.title_postal)

    override fun bind(competition: Competition) {
        findViewById<TextView>(R.id.itvRoutePostalAddress1).text = competition.entryRoutes.postalAddress1
        findViewById<TextView>(R.id.itvRoutePostalAddress2).text = competition.entryRoutes.postalAddress2
    }

    /**
     * Start delays are staggered: image 3 at 100 ms, image 4 at 200 ms, image 5 at 300 ms and
     * image 2 at 500 ms. Each runs 500 ms, so the end action fires at about 1000 ms.
     */
    private fun startAnimation() {
        clearAnimators()

        // Image 2 starts 30 px below its place and transparent, and its animation below brings
        // translationY back to 0.
        findViewById<ImageView>(R.id.itvRoutePostalImage2).run {
            translationY = 30f
            alpha = 0f
            visible()
        }
        // Images 3 to 5 start at zero scale and alpha so that each cycle grows them in from
        // nothing.
        findViewById<ImageView>(R.id.itvRoutePostalImage3).run {
            scaleX = 0f
            scaleY = 0f
            alpha = 0f
            visible()
        }
        findViewById<ImageView>(R.id.itvRoutePostalImage4).run {
            scaleX = 0f
            scaleY = 0f
            alpha = 0f
            visible()
        }
        findViewById<ImageView>(R.id.itvRoutePostalImage5).run {
            scaleX = 0f
            scaleY = 0f
            alpha = 0f
            visible()
        }

        findViewById<ImageView>(R.id.itvRoutePostalImage3).animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(overshootInterpolator).setStartDelay(100)
                .run {
                    animators.add(this)
                    start()
                }

        findViewById<ImageView>(R.id.itvRoutePostalImage4).animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(overshootInterpolator).setStartDelay(200)
                .run {
                    animators.add(this)
                    start()
                }

        findViewById<ImageView>(R.id.itvRoutePostalImage5).animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(overshootInterpolator).setStartDelay(300)
                .run {
                    animators.add(this)
                    start()
                }

        findViewById<ImageView>(R.id.itvRoutePostalImage2).animate().alpha(1f).translationY(0f).setDuration(500).setInterpolator(overshootInterpolator).setStartDelay(200 + 300)
                .withEndAction {
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvRoutePostalImage5), "rotation", 0f, -3f, 3f, -2f, 2f, 0f).apply {
                        duration = 1000
                        objectAnimators.add(this)
                        start()
                    }

                    findViewById<ImageView>(R.id.itvRoutePostalImage2).apply {
                        animators.add(fadeOut(duration = 3000))
                    }
                    findViewById<ImageView>(R.id.itvRoutePostalImage3).apply {
                        animators.add(fadeOut(duration = 3000))
                    }
                    findViewById<ImageView>(R.id.itvRoutePostalImage4).apply {
                        animators.add(fadeOut(duration = 3000))
                    }
                    findViewById<ImageView>(R.id.itvRoutePostalImage5).apply {
                        animators.add(fadeOut(duration = 3000))
                    }

                    uiHandler.postDelayed({ startAnimation() }, 1000 + 2500)
                }
                .run {
                    animators.add(this)
                    start()
                }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each image gets a 500 ms fade-out on attach. The first cycle starts 1000 ms later and
        // makes all four visible again at zero alpha.
        findViewById<ImageView>(R.id.itvRoutePostalImage2).apply {
            animators.add(fadeOut(duration = 500L))
        }
        findViewById<ImageView>(R.id.itvRoutePostalImage3).apply {
            animators.add(fadeOut(duration = 500L))
        }
        findViewById<ImageView>(R.id.itvRoutePostalImage4).apply {
            animators.add(fadeOut(duration = 500L))
        }
        findViewById<ImageView>(R.id.itvRoutePostalImage5).apply {
            animators.add(fadeOut(duration = 500L))
        }

        uiHandler.postDelayed({ startAnimation() }, 1000)
    }
}
