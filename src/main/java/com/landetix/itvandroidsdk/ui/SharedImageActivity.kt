/*
 * Animates an image from the rectangle described in the launching intent's payload into a
 * full-width image at the top of the screen, and plays that motion backwards when the screen
 * closes. Subclasses supply the image view, the detail views and the back arrow, and call
 * runInitialTransition to choose between an animated entry on a fresh start and an instant layout
 * on recreation. The entry pins the image to the payload rectangle before the first draw, loads it
 * from Glide's cache, then runs four int animators kept in a shared list. The exit reverses that
 * same list, and local broadcasts carrying the payload mark the start and end.
 */
package com.landetix.itvandroidsdk.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.base.BaseItvActivity
import com.landetix.itvandroidsdk.ui.utilities.SharedImagePayload
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.isTablet
import com.landetix.itvandroidsdk.utilities.extensions.screenSize
import com.landetix.itvandroidsdk.utilities.extensions.withEndAction

abstract class SharedImageActivity : BaseItvActivity() {

    /**
     * Read once on first access; if the extra is absent, the cast of null to a non-null type
     * throws.
     */
    val imagePayload: SharedImagePayload by lazy {
        intent?.extras?.getParcelable<SharedImagePayload>(EXTRA_IMAGE_PAYLOAD) as SharedImagePayload
    }

    /**
     * Payload top shifted into this window's coordinates, e.g. a top of 300 with a status bar
     * height of 0 stays 300.
     */
    val imageTop: Int by lazy { imagePayload.imageTop - getStatusBarHeight() }
    val interpolator: AccelerateDecelerateInterpolator by lazy { AccelerateDecelerateInterpolator() }
    /**
     * Filled by animateEnterTransition and reversed by animateExitTransition; while it is empty,
     * an exit completes at once.
     */
    private val animators: MutableList<ValueAnimator> by lazy { mutableListOf<ValueAnimator>() }
    /**
     * Holds the timed entry end action; its pending callbacks are cleared in onDestroy.
     */
    private val uiHandler by lazy { Handler(mainLooper) }

    companion object {
        const val EXTRA_IMAGE_PAYLOAD = "EXTRA_IMAGE_PAYLOAD"
        const val ACTION_SHARED_IMAGE_START = "ACTION_SHARED_IMAGE_START"
        const val ACTION_SHARED_IMAGE_END = "ACTION_SHARED_IMAGE_END"
        /**
         * 250 ms.
         */
        const val TRANSITION_DURATION_MS = 1000L / 4L
        const val TRANSITION_DELAY_MS = 100L
    }

    /**
     * Its layout params are cast to FrameLayout.LayoutParams, so it must sit directly in a
     * FrameLayout.
     */
    abstract val sharedImageView: ImageView
    /**
     * These and backArrow fade to 1 on entry and to 0 on exit, and are set straight to 1 on
     * restore.
     */
    abstract val detailsView: List<View>
    abstract val backArrow: View

    private fun runNormalTransition() {
        val view = sharedImageView
        // The listener removes itself so it runs once, and sizing the view here makes the first
        // frame show the image at its launch rectangle.
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)

                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                layoutParams.height = imagePayload.imageHeight
                layoutParams.width = imagePayload.imageWidth
                layoutParams.setMargins(imagePayload.imageLeft, imageTop, 0, 0)

                Glide.with(this@SharedImageActivity)
                    .load(imagePayload.imageUrl)
                    .apply(RequestOptions.errorOf(R.drawable.itv_placeholder).onlyRetrieveFromCache(true))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            animateEnterTransition()
                            // Returning false lets Glide go on to set the error drawable on the
                            // view.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            animateEnterTransition()
                            return false
                        }
                    }).into(view)

                // Returning true lets the pending draw proceed.
                return true
            }
        })
    }

    open fun animateEnterTransition(endAction: () -> Unit = {}) {
        val layoutParams = sharedImageView.layoutParams as FrameLayout.LayoutParams
        // On a tablet the image grows to half the screen width, e.g. 1600 px becomes 800.
        val expectedScreenWidth = screenSize().widthPixels.let {
            if (isTablet()) {
                it / 2
            } else {
                it
            }
        }

        val translationXAnimator = ValueAnimator.ofInt(imagePayload.imageLeft, 0)
        val translationYAnimator = ValueAnimator.ofInt(imageTop, 0)
        val imageWidthAnimator = ValueAnimator.ofInt(imagePayload.imageWidth, expectedScreenWidth)
        val imageHeightAnimator = ValueAnimator.ofInt(imagePayload.imageHeight, getTargetImageHeight())

        // Only one of the four animators carries this listener, so each start sends one broadcast
        // rather than four.
        translationXAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                val intent = Intent(ACTION_SHARED_IMAGE_START).putExtra(EXTRA_IMAGE_PAYLOAD, imagePayload)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }
        })
        // Only this listener reassigns layoutParams to request a new layout; the other three just
        // mutate the shared object and rely on this one, which works because all four share delay,
        // duration and interpolator.
        translationXAnimator.addUpdateListener {
            layoutParams.leftMargin = it.animatedValue as Int
            sharedImageView.layoutParams = layoutParams
        }
        translationYAnimator.addUpdateListener {
            layoutParams.topMargin = it.animatedValue as Int
        }
        imageWidthAnimator.addUpdateListener {
            layoutParams.width = it.animatedValue as Int
        }
        imageHeightAnimator.addUpdateListener {
            layoutParams.height = it.animatedValue as Int
        }

        // endAction runs on a timer at 100 + 250 = 350 ms rather than from an animator callback.
        uiHandler.postDelayed({
            endAction()
        }, (TRANSITION_DELAY_MS + TRANSITION_DURATION_MS))

        animators.addAll(listOf(translationXAnimator, translationYAnimator, imageWidthAnimator, imageHeightAnimator))
        animators.forEach {
            it.startDelay = TRANSITION_DELAY_MS
            it.duration = TRANSITION_DURATION_MS
            it.interpolator = interpolator
            it.start()
        }

        for (view in detailsView.plus(backArrow)) {
            view.animate()
                .alpha(1f)
                .setInterpolator(interpolator)
                .setStartDelay(TRANSITION_DELAY_MS)
                .setDuration(TRANSITION_DURATION_MS)
                .start()
        }
    }

    open fun animateExitTransition(endAction: () -> Unit = {}) {
        // Stops repeated back presses from restarting the reversal while one is running.
        if (isAnimating) return

        isAnimating = true
        // After a restore no animators exist, so the screen closes without motion.
        if (animators.isEmpty()) {
            isAnimating = false
            endAction()
            return
        }

        // Completion is tied to the first animator; all four have the same duration, so they
        // finish together.
        animators.first().withEndAction {
            isAnimating = false
            endAction()
        }

        animators.forEach {
            // Clearing the start delay makes the reversal begin immediately instead of 100 ms
            // later.
            it.startDelay = 0
            it.reverse()
        }

        for (view in detailsView.plus(backArrow)) {
            view.animate()
                .alpha(0f)
                .setInterpolator(interpolator)
                .setDuration(TRANSITION_DURATION_MS)
                .start()
        }
    }

    override fun finish() {
        // Each subclass layout must give this id to a ScrollView; scrolling to the top brings the
        // image back under the reversing animation.
        val scrollView = findViewById<ScrollView>(R.id.itvEntryRootLayout)
        if (scrollView.scrollY != 0) {
            scrollView.smoothScrollTo(0, 0)
        }

        animateExitTransition {
            val intent = Intent(ACTION_SHARED_IMAGE_END).putExtra(EXTRA_IMAGE_PAYLOAD, imagePayload)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            // Calling super.finish only inside the callback keeps the activity visible until the
            // reversal ends, and the empty animations replace the system exit animation.
            super.finish()
            overridePendingTransition(R.anim.empty, R.anim.empty)
        }
    }

    /**
     * Closes without reversing the image but still sends the end broadcast; super.finish skips the
     * overridden finish and its animation.
     */
    fun finishDefaultTransition() {
        val intent = Intent(ACTION_SHARED_IMAGE_END).putExtra(EXTRA_IMAGE_PAYLOAD, imagePayload)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        super.finish()
    }

    /**
     * Like finishDefaultTransition, but also suppresses the system exit animation.
     */
    fun finishZeroTransition() {
        finishDefaultTransition()
        overridePendingTransition(R.anim.empty, R.anim.empty)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Suppresses the system enter animation so only the image transition is seen.
        overridePendingTransition(R.anim.empty, R.anim.empty)
    }

    override fun onDestroy() {
        // Drops the pending entry end action so it cannot run after destruction.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Subclasses call this once their views exist; a non-null state means recreation, where the
     * image should appear in its final place without animating.
     */
    fun runInitialTransition(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            runNormalTransition()
        } else {
            runRestoreTransition()
        }
    }

    /**
     * Shows the end state at once and starts no animators, so a later exit completes immediately;
     * unlike the entry path, this load is not limited to the cache.
     */
    open fun runRestoreTransition() {
        Log.d("SharedImageActivity", "Restoring state...")
        detailsView.forEach { it.alpha = 1f }
        backArrow.alpha = 1f

        Glide.with(this)
            .load(imagePayload.imageUrl)
            .apply(RequestOptions.errorOf(R.drawable.itv_placeholder))
            .into(sharedImageView)
    }

    /**
     * From API 19 on this returns 0; below that it uses the platform status bar dimension, or else
     * 24 scaled by density, e.g. 48 at density 2.0.
     */
    private fun getStatusBarHeight(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return 0
        } else {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                dpToPx(resourceId)
            } else {
                (24 * resources.displayMetrics.density).toInt()
            }
        }
    }

    /**
     * Falls back to the full screen height when the dimension resolves to 0.
     */
    private fun getTargetImageHeight(): Int {
        return dpToPx(R.dimen.itv_full_image_height).let {
            if (it == 0) {
                screenSize().heightPixels
            } else {
                it
            }
        }
    }
}
