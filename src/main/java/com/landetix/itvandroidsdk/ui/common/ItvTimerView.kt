/*
 * A timer view that inflates its layout, spins four bar images without end once attached, and
 * counts a number of seconds down in a text view before calling a listener. The seconds value
 * feeds both the shown text and the length of the timer made by start. start replaces any running
 * timer, and cancel stops it without firing the listener. showMessage and hideMessage toggle
 * between a message text and the time text.
 */
package com.landetix.itvandroidsdk.ui.common

import android.animation.ObjectAnimator
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.visible
import java.util.concurrent.TimeUnit

internal class ItvTimerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val INITIAL_TIME_SECONDS = 10L
        const val INTERVAL_MILLISECONDS = 1000L
    }

    /**
     * Holds only the latest timer, so cancel and start act on the one that currently drives the
     * text.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * The setter writes the value to the text at once. A running countdown keeps its old length
     * until start is called again.
     */
    var countDownSeconds: Long = INITIAL_TIME_SECONDS
        set(value) {
            field = value
            findViewById<TextView>(R.id.itvTimerTimeText).text = value.toString()
        }

    var onCountDownFinishListener: () -> Unit = {}

    private val interpolator by lazy { AccelerateDecelerateInterpolator() }

    init {
        inflate(context, R.layout.view_itv_timer, this)
    }

    private fun initAnimation() {
        // The four bars rotate in alternating directions at different speeds, repeat forever and
        // share one lazily built interpolator.
        listOf(
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvTimerBar1), "rotation", 0f, 360f).setDuration(5000L),
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvTimerBar2), "rotation", 0f, -360f).setDuration(4000L),
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvTimerBar3), "rotation", 0f, 360f).setDuration(2500L),
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvTimerBar4), "rotation", 0f, -360f).setDuration(3000L)
        ).forEach {
            it.repeatCount = ObjectAnimator.INFINITE
            it.interpolator = interpolator
            it.start()
        }
    }

    fun cancel() {
        countDownTimer?.cancel()
    }

    fun hideMessage() {
        findViewById<TextView>(R.id.itvTimerMessageText).gone()
        findViewById<TextView>(R.id.itvTimerTimeText).visible()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // New rotations are created and started each time the view is attached to a window.
        initAnimation()
    }

    fun showMessage(message: String) {
        findViewById<TextView>(R.id.itvTimerMessageText).apply {
            text = message
            visible()
        }
        findViewById<TextView>(R.id.itvTimerTimeText).gone()
    }

    fun start() {
        // Stops any earlier timer first, so two timers never write to the same text.
        cancel()
        countDownTimer = object :
            CountDownTimer(TimeUnit.SECONDS.toMillis(countDownSeconds) + INTERVAL_MILLISECONDS, INTERVAL_MILLISECONDS) {
            override fun onFinish() {
                onCountDownFinishListener()
            }

            override fun onTick(millisUntilFinished: Long) {
                // The remaining time is truncated to whole seconds, so 10999 ms shows as 10.
                findViewById<TextView>(R.id.itvTimerTimeText).text = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toString()
            }

        }.start()
    }

}
