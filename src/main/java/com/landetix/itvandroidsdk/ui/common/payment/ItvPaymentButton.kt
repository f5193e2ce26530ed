/*
 * Forms the base of the payment buttons: subclasses supply availability setters and getters plus a
 * glow view, and this class runs a repeating glow sweep over that view. The sweep starts on the
 * first measure because it needs measuredWidth, and it reuses one lazily built AnimatorSet for its
 * whole life. Detaching sets isGlowStopped and cancels the set so its end listener does not
 * restart it; reattaching restarts it from the left if it was measured before.
 */
package com.landetix.itvandroidsdk.ui.common.payment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.jvm.JvmOverloads

abstract class ItvPaymentButton @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val animations: AnimatorSet by lazy {
        AnimatorSet()
    }

    abstract fun setCmsAvailable(value: Boolean)
    abstract fun isCmsAvailable(): Boolean
    abstract fun setEntriesAvailable(value: Boolean)
    abstract fun isEntriesAvailable(): Boolean

    abstract fun getGlowView(): View

    private var isMeasured = false

    private var isGlowStopped = false

    private fun animateGlow() {
        val viewWidth = measuredWidth.toFloat()

        getGlowView().translationX = -viewWidth

        // With a measured width of 300 the glow moves from -300 through 0 to 300, from fully left
        // of the button to fully right.
        val animator = ObjectAnimator.ofFloat(getGlowView(), "translationX", -viewWidth, 0f, viewWidth)

        animations.apply {
            // Restart the glow sweep after a pause each time it finishes
            addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // cancel() also fires onAnimationEnd, so without this check detaching would
                    // restart the sweep.
                    if (isGlowStopped) {
                        return
                    }
                    startDelay = 3000
                    start()
                }
            })

            // Each cycle is a 3000 ms pause plus a 1750 ms sweep, 4750 ms in all.
            duration = 1750
            startDelay = 3000
            playTogether(animator)
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Only the first measure builds the sweep, so its distance stays fixed to that first
        // width.
        if (!isMeasured) {
            animateGlow()
        }
        isMeasured = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isGlowStopped = false
        // The isStarted check avoids a second start while the set is running or still waiting out
        // its delay.
        if (isMeasured && !animations.isStarted) {
            getGlowView().translationX = -measuredWidth.toFloat()
            animations.startDelay = 3000
            animations.start()
        }
    }

    override fun onDetachedFromWindow() {
        isGlowStopped = true
        animations.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Disabled buttons drop to half opacity and stop taking clicks; enabling restores full opacity
     * and clickability.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            this.alpha = 1f
            this.setClickable(true)
        } else {
            this.alpha = 0.5f
            this.isClickable = false
        }
    }
}
