/*
 * Plays an entrance animation on an inflated image view, showing either a fixed error picture or
 * one of three success pictures picked at random. Both public entry points set the drawable first
 * and then call animateIn. That method resets alpha and scale to zero, then starts a 700 ms
 * overshoot scale and a 250 ms fade that share one start delay. On success, the fade's end action
 * can start a luck label that fades in after 3000 ms while the main image fades out over the same
 * span.
 */
package com.landetix.itvandroidsdk.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.visible
import java.util.Random

class ItvAnimatedImage
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // The random pick draws an index in 0 until size, so a drawable added here joins the choice
    // with no other change.
    private val images = listOf(
        R.drawable.itv_image_success_1,
        R.drawable.itv_image_success_2,
        R.drawable.itv_image_success_3
    )

    init {
        inflate(context, R.layout.view_animated_image, this)
    }

    private fun animateIn(delay: Long, endAction: () -> Unit = {}) {
        with(findViewById<ImageView>(R.id.itvAnimatedImage)) {
            alpha = 0f

            scaleX = 0f
            scaleY = 0f

            this.animate()
                .scaleY(1f).scaleX(1f)
                .setDuration(700L)
                .setInterpolator(OvershootInterpolator(3f))
                .setStartDelay(delay)
                .start()

            this.animate()
                .alpha(1f)
                .setDuration(250L)
                .setInterpolator(AccelerateInterpolator())
                .setStartDelay(delay)
                .withEndAction(endAction)
                .start()
        }
    }

    private fun animateLuckLabelIn() {
        findViewById<ImageView>(R.id.itvAnimatedImageLuck).visible()

        // The label and the main image both wait 3000 ms and run for 300 ms, so one replaces the
        // other in a cross-fade.
        findViewById<ImageView>(R.id.itvAnimatedImageLuck)
            .apply { alpha = 0f }
            .animate().alpha(1f)
            .setDuration(300L)
            .setStartDelay(3000L)
            .start()

        findViewById<ImageView>(R.id.itvAnimatedImage)
            .animate().alpha(0f)
            .setDuration(300L)
            .setStartDelay(3000L)
            .start()
    }

    fun animateInError(delay: Long = 0L) {
        findViewById<ImageView>(R.id.itvAnimatedImage)
            .setImageResource(R.drawable.itv_image_ice_cream)

        animateIn(delay)
    }

    // With the defaults, the image starts growing after 250 ms and the luck label waits until the
    // fade-in has ended.
    fun animateInSuccess(delay: Long = 250L, withLuckLabel: Boolean = true) {

        findViewById<ImageView>(R.id.itvAnimatedImage)
            .setImageResource(images[Random().nextInt(images.size)])

        animateIn(delay) {

            if (withLuckLabel) {
                animateLuckLabelIn()
            }
        }
    }
}
