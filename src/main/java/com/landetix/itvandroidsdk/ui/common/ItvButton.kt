/*
 * Wraps a body view (`itvButtonBody`) and a glow overlay (`itvButtonGlow`) in a frame layout.
 * Clicks, the enabled state, the clickable state and the click listener go to the body, not to the
 * frame. After the first measure, the glow sweeps across the body, then repeats every 3 s. The
 * sweep is cancelled on detach and restarted on reattach. `setColor` switches between the stored
 * theme tint or the default selector, with the glow shown (MAIN), and a disabled gray tint with
 * the glow hidden (GRAY).
 */
package com.landetix.itvandroidsdk.ui.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.visible
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import kotlinx.android.synthetic.main.view_itv_button.view.*

class ItvButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // One set is reused for every restart, and its end listener is added once, in `animateGlow`.
    private val animations: AnimatorSet by lazy { AnimatorSet() }

    // Holds the last tint that applied without error, so `setColor(MAIN)` can bring it back after
    // GRAY.
    private var themeColor: Int? = null
    // Lets `animateGlow` run only on the first measure pass; otherwise every later pass would add
    // another listener and start the set again.
    private var isMeasured: Boolean = false
    // Cancelling the set on detach still fires `onAnimationEnd`, so the listener checks this flag
    // to avoid starting the set again.
    private var isGlowStopped: Boolean = false

    init {
        inflate(context, R.layout.view_itv_button, this)

        // `themeColor` is still null here, so the body gets the default selector background and
        // the glow is shown.
        setColor(Color.MAIN)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One unit above the button elevation dimension, so the glow draws over the body.
            itvButtonGlow.elevation = context.dpToPx(R.dimen.itv_button_elevation) + 1f
        }

        setAttributes(context, attrs)
    }

    private fun animateGlow() {
        // For a body 200 px wide, the glow starts at -240, passes 0 and ends at 240, sweeping from
        // past the left edge to past the right edge over 1750 ms.
        val bodyWidth = itvButtonBody.measuredWidth

        // Places the glow off the left edge so it stays hidden during the start delay.
        itvButtonGlow.translationX = -bodyWidth * 1.2f

        val travelPath: Float = (bodyWidth * 1.2f)

        val translationX =
            ObjectAnimator.ofFloat(
                itvButtonGlow,
                "translationX",
                -travelPath,
                0f,
                travelPath
            )

        animations.apply {
            duration = 1750L
            startDelay = 3000L

            playTogether(translationX)

            // On end the set restarts itself after a 3 s delay, so the sweep repeats while the
            // view is attached.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    if (isGlowStopped) {
                        return
                    }
                    startDelay = 3000
                    start()
                }
            })

            start()
        }
    }

    // If an attribute is absent, the defaults apply: minHeight 0, the text size unchanged, and
    // empty text, which hides the body.
    private fun setAttributes(context: Context, attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.ItvButton, 0, 0
        ).apply {
            try {
                itvButtonBody.apply {
                    minHeight = getDimensionPixelSize(R.styleable.ItvButton_minHeight, 0)
                }

                val headerSize =
                    getDimensionPixelSize(R.styleable.ItvButton_headerTextSize, 0)
                if (headerSize != 0) {
                    itvButtonBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerSize.toFloat())
                }

                itvButtonBody.text = getString(R.styleable.ItvButton_headerText) ?: ""

                if (itvButtonBody.text.isNotBlank()) {
                    itvButtonBody.visible()
                } else {
                    itvButtonBody.gone()
                }
            } finally {
                // Recycling in `finally` frees the typed array even if a lookup throws.
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured width is ready only after `super.onMeasure`, which is why the first sweep
        // starts here.
        if (!isMeasured) {
            animateGlow()
        }
        isMeasured = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isGlowStopped = false
        // On the first attach nothing has been measured yet, so the start is left to `onMeasure`.
        // On a reattach, the glow is reset to its start position and the same set runs again.
        if (isMeasured && !animations.isStarted) {
            itvButtonGlow.translationX = -itvButtonBody.measuredWidth * 1.2f
            animations.startDelay = 3000
            animations.start()
        }
    }

    override fun onDetachedFromWindow() {
        isGlowStopped = true
        animations.cancel()
        super.onDetachedFromWindow()
    }

    // Only the body's flag changes; the frame keeps its own clickable state.
    override fun setClickable(clickable: Boolean) {
        itvButtonBody.isClickable = clickable
    }

    @SuppressLint("ResourceType")
    fun setColor(color: Color) {
        when (color) {
            Color.MAIN -> {
                themeColor?.let { setThemeColor(it) }
                    ?: itvButtonBody.run {
                        supportBackgroundTintList = null
                        setBackgroundResource(R.drawable.bg_itv_button_selector)
                    }

                showGlow(true)
            }
            Color.GRAY -> {
                // Reads the color resource in string form and parses it into a color.
                val disabledColor = resources.getString(R.color.itv_main_button_disabled_color)
                val disabledColorStateList = ColorStateList.valueOf(android.graphics.Color.parseColor(disabledColor))
                itvButtonBody.supportBackgroundTintList = disabledColorStateList

                showGlow(false)
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        itvButtonBody.isEnabled = enabled
    }

    fun setHeaderText(text: String) {
        itvButtonBody.text = text
        when (text.isNotBlank()) {
            true -> itvButtonBody.visible()
            else -> itvButtonBody.gone()
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        itvButtonBody.setOnClickListener(l)
    }

    @SuppressLint("RestrictedApi")
    fun setThemeColor(themeColorHex: Int?) {
        // A null value leaves both the tint and the stored theme color as they are.
        if (themeColorHex == null) {
            return
        }

        try {
            itvButtonBody.apply {
                supportBackgroundTintList = ColorStateList.valueOf(themeColorHex)
            }

            // The color is stored only after the tint has been applied without error.
            themeColor = themeColorHex
        } catch (ex: IllegalArgumentException) {
            // keep the current tint if the color can't be applied
        }
    }

    fun showGlow(show: Boolean) {
        itvButtonGlow.visibleIf(show)
    }

    enum class Color {
        MAIN, GRAY
    }
}
