/*
 * Shows the telephone entry route and loops an animation while attached to a window. bind fills in
 * the number and description and makes the number row open the dialer. onAttachedToWindow builds
 * animatorSet and passes it to startAnimation. Each cycle fades the three side images in one by
 * one, then starts their fade-outs together with the set and posts the next cycle on uiHandler.
 */
package com.landetix.itvandroidsdk.ui.entry.routes.pages

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.utilities.extensions.fadeOut
import com.landetix.itvandroidsdk.utilities.extensions.ifHandled
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.visible

/**
 * Page that display the telephone entry route
 */
class PhoneRoutePage @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : EntryRoutePage(context, attrs, defStyleAttr) {

    @JvmField
    val animatorSet = AnimatorSet()

    override val layoutResId: Int
        get() = R.layout.view_page_route_phone

    override val title: String
        get() = context.getString(R.string.title_phone)

    override fun bind(competition: Competition) {
        findViewById<TextView>(R.id.itvRoutePhoneNumber).text = competition.entryRoutes.phoneNumber
        findViewById<TextView>(R.id.itvRoutePhoneDescription).text = competition.entryRoutes.phoneDescription

        findViewById<LinearLayout>(R.id.itvRoutePhoneNumberLayout).onClick {
            // The displayed phoneNumber goes into a tel: URI; ACTION_DIAL opens the dialer with
            // the number filled in instead of placing the call.
            val call = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${competition.entryRoutes.phoneNumber}"))
            call.ifHandled(context) {
                context.startActivity(call)
            }
        }
    }

    /**
     * delay shifts all three fade-ins, and the repeat call uses the default 250. With delay 250,
     * image 1 starts at 250 ms, image 2 at 450 ms and image 3 at 650 ms, each running 250 ms, so
     * the end action fires at about 900 ms.
     */
    private fun startAnimation(set: AnimatorSet, delay: Long = 250) {
        clearAnimators()

        // Each side image is made visible at zero alpha, so every cycle's fade-ins start from
        // transparent after the previous cycle's fade-outs.
        findViewById<ImageView>(R.id.itvRoutePhoneImage1).run {
            visible()
            alpha = 0f
        }
        findViewById<ImageView>(R.id.itvRoutePhoneImage2).run {
            visible()
            alpha = 0f
        }
        findViewById<ImageView>(R.id.itvRoutePhoneImage3).run {
            visible()
            alpha = 0f
        }

        findViewById<ImageView>(R.id.itvRoutePhoneImage1).animate().alpha(1f).setDuration(250).setStartDelay(delay)
                .run {
                    animators.add(this)
                    start()
                }

        findViewById<ImageView>(R.id.itvRoutePhoneImage2).animate().alpha(1f).setDuration(250).setStartDelay(200 + delay)
                .run {
                    animators.add(this)
                    start()
                }

        findViewById<ImageView>(R.id.itvRoutePhoneImage3).animate().alpha(1f).setDuration(250).setStartDelay(400 + delay)
                .withEndAction {
                    findViewById<ImageView>(R.id.itvRoutePhoneImage1).apply {
                        animators.add(fadeOut(duration = 3000))
                    }
                    findViewById<ImageView>(R.id.itvRoutePhoneImage2).apply {
                        animators.add(fadeOut(duration = 3000))
                    }
                    findViewById<ImageView>(R.id.itvRoutePhoneImage3).apply {
                        animators.add(fadeOut(duration = 3000))
                    }

                    set.start()
                    uiHandler.postDelayed({ startAnimation(set) }, 3350)
                }
                .run {
                    animators.add(this)
                    start()
                }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // On an AnimatorSet, duration overrides each child's own duration, so every rotation below
        // waits 250 ms and runs 1000 ms.
        animatorSet.startDelay = 250
        animatorSet.duration = 1000
        // The main image shakes with shrinking swings of 10, 6 and 3 degrees each way before
        // returning to 0. The side images tilt 5 degrees and back, with image 2 turning the
        // opposite way.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvRoutePhoneImage), "rotation", 0f, -10f, 10f, -6f, 6f, -3f, 3f, 0f),
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvRoutePhoneImage1), "rotation", 0f, -5f, 5f, 0f),
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvRoutePhoneImage2), "rotation", 0f, 5f, -5f, 0f),
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvRoutePhoneImage3), "rotation", 0f, -5f, 5f, 0f)
        )

        startAnimation(animatorSet)
    }

    override fun onDetachedFromWindow() {
        animatorSet.cancel()

        super.onDetachedFromWindow()
    }
}
