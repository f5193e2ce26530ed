/*
 * Custom FrameLayout that shows a loader made of four foreground and five background image rings,
 * spins them without end and fades them in with staggered delays. The constructor inflates the
 * layout first, so every later view lookup finds its children. startAnimation picks which ring
 * groups to show and spin, and runEnterTransition hides every ring and schedules its fade-in at a
 * random offset. The two calls are independent and can be made in either order.
 */
package com.landetix.itvandroidsdk.ui.common

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.visible
import java.util.Random

class ItvProcessingProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved on first use in runEnterTransition, after init has inflated the layout, so the
     * lookups find the inflated children.
     */
    private val loaderElements by lazy {
        listOf(
            findViewById<ImageView>(R.id.itvLoader1),
            findViewById<ImageView>(R.id.itvLoader2),
            findViewById<ImageView>(R.id.itvLoader3),
            findViewById<ImageView>(R.id.itvLoader4),
        )
    }

    private val loaderBgElements by lazy {
        listOf(
            findViewById<ImageView>(R.id.itvLoaderBg1),
            findViewById<ImageView>(R.id.itvLoaderBg2),
            findViewById<ImageView>(R.id.itvLoaderBg3),
            findViewById<ImageView>(R.id.itvLoaderBg4),
            findViewById<ImageView>(R.id.itvLoaderBg5),
        )
    }

    private val bgInterpolator by lazy {
        LinearInterpolator()
    }

    private val interpolator by lazy {
        AccelerateDecelerateInterpolator()
    }

    init {
        // Attaches the inflated layout as children of this view, which every findViewById below
        // depends on.
        inflate(context, R.layout.view_processing_progress, this)
    }

    private fun initAnimation(
        speed: Float
    ) {
        findViewById<FrameLayout>(R.id.itvLoaderGroup).visible()
        // Each duration is a base time in milliseconds divided by speed, so speed 2 turns loader1
        // once every 5000 / 2 = 2500 ms. Neighbouring rings alternate sign and spin in opposite
        // directions.
        val animators = listOf(
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvLoader1), "rotation", 0f, 360f).setDuration((5000 / speed).toLong()),
            ObjectAnimator.ofFloat(findViewById<ImageView?>(R.id.itvLoader2), "rotation", 0f, -360f).setDuration((4000 / speed).toLong()),
            ObjectAnimator.ofFloat(findViewById<ImageView?>(R.id.itvLoader3), "rotation", 0f, 360f).setDuration((2500 / speed).toLong()),
            ObjectAnimator.ofFloat(findViewById<ImageView?>(R.id.itvLoader4), "rotation", 0f, -360f).setDuration((3000 / speed).toLong()),
        )
        animators.forEach { loader ->
            loader.repeatCount = ObjectAnimator.INFINITE
            // Accelerate-decelerate makes each foreground turn ease in and out, while the
            // background uses linear motion for a steady spin.
            loader.interpolator = interpolator
            loader.start()
        }
    }

    private fun initBgAnimation(
        speed: Float
    ) {
        findViewById<FrameLayout>(R.id.itvLoaderBgGroup).visible()

        val animators = listOf(
            ObjectAnimator.ofFloat(findViewById<ImageView?>(R.id.itvLoaderBg1), "rotation", 0f, 360f).setDuration((8000 / speed).toLong()),
            ObjectAnimator.ofFloat(findViewById<ImageView?>(R.id.itvLoaderBg2), "rotation", 0f, -360f).setDuration((6000 / speed).toLong()),
            ObjectAnimator.ofFloat(findViewById<ImageView?>(R.id.itvLoaderBg3), "rotation", 0f, 360f).setDuration((5000 / speed).toLong()),
            ObjectAnimator.ofFloat(findViewById<ImageView?>(R.id.itvLoaderBg4), "rotation", 0f, -360f).setDuration((10000 / speed).toLong()),
            ObjectAnimator.ofFloat(findViewById<ImageView?>(R.id.itvLoaderBg5), "rotation", 0f, -360f).setDuration((8000 / speed).toLong()),
        )

        animators.forEach { loader ->
            loader.repeatCount = ObjectAnimator.INFINITE
            loader.interpolator = bgInterpolator
            loader.start()
        }
    }

    fun runEnterTransition(delay: Long = 0) {
        val rand = Random()
        // Each of the nine rings draws its own delay from these seven values, independently. For
        // example, delay 200 and a draw of 400 start the fade at 600 ms.
        val delays = listOf(100L, 250L, 300L, 400L, 500L, 600L, 800L)
        (loaderElements + loaderBgElements).forEach {
            it.gone()
            it.fadeIn(1000, delays[rand.nextInt(delays.size)] + delay)
        }
    }

    fun startAnimation(
        speed: Float = 1F,
        showPrimary: Boolean = true,
        showSecondary: Boolean = true
    ) {
        // Speed must be positive, because a negative speed gives a negative duration and
        // ObjectAnimator rejects negative durations. Speed 1 keeps the base durations.
        if (showPrimary) initAnimation(speed)
        if (showSecondary) initBgAnimation(speed)
    }

}
