/*
 * A compound text field built on FrameLayout: it inflates a layout holding an edit field, a hint
 * (text plus icon), an error label and a check icon. XML attributes set the hint text, maximum
 * length, input type and hint icon at construction. When the edit field gains focus while it is
 * empty, not valid and shows no error, the hint shrinks and slides up over 200 ms. Losing focus
 * under the same conditions reverses this. The edit background is chosen from focus, error and
 * valid state, and setValid changes that state along with the check icon and text colour.
 */
package com.landetix.itvandroidsdk.ui.common

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.visible

import kotlinx.android.synthetic.main.view_itv_input.view.*

import kotlin.jvm.JvmOverloads

class ItvTextInput @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Written by setValid. While true, focus changes skip the hint animation and the valid
     * backgrounds are used. Assigning it directly does not refresh the icon, colour or background.
     */
    var isInputValid = false

    /**
     * Resolved to pixels on first use, which happens during init inside setupAnimators.
     */
    private val iconMargin by lazy {
        context.dpToPx(R.dimen.itv_input_hint_icon_margin)
    }
    private val decelerateInterpolator by lazy {
        DecelerateInterpolator()
    }

    /**
     * Inflation must come first, because setupAttributes and setupAnimators both touch child views
     * from the inflated layout.
     */
    init {
        View.inflate(context, R.layout.view_itv_input, this)
        isFocusable = true
        isFocusableInTouchMode = true
        setupAttributes(context, attrs)
        setupAnimators()
    }

    private fun setupAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.ItvTextInput, 0, 0)
        try {
            itvInputHintText.text = typedArray.getString(R.styleable.ItvTextInput_hintText).orEmpty()
            // The Int.MAX_VALUE default leaves length effectively unlimited when maxLength is
            // absent. Assigning filters replaces any filters already on the field.
            val maxLength = typedArray.getInt(R.styleable.ItvTextInput_maxLength, Int.MAX_VALUE)
            itvInputEdit.apply {
                filters = arrayOf(InputFilter.LengthFilter(maxLength))
                inputType = typedArray.getInt(
                    R.styleable.ItvTextInput_android_inputType,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_NORMAL
                )
            }
            // This is 0 when hintIcon is absent, and 0 is passed to setImageResource unchanged.
            val hintIconReference = typedArray.getResourceId(R.styleable.ItvTextInput_hintIcon, 0)
            itvInputHintIcon.setImageResource(hintIconReference)
        } finally {
            // Recycling happens in finally, so the typed array is released even if a read throws.
            typedArray.recycle()
        }
    }

    private fun setupAnimators() {
        // All three animators run forwards on focus and are reversed on blur. The hint ends at
        // 12sp with its icon at 75% scale. The margin ends at iconMargin / 8; for example, a 16 px
        // margin animates to 2 px (integer division).
        val textAnimator = ValueAnimator.ofFloat(16F, 12F)
        val iconAnimator = ValueAnimator.ofFloat(1F, 0.75F)
        val iconMarginAnimator = ValueAnimator.ofInt(iconMargin, iconMargin / 8)
        textAnimator.duration = 200
        iconAnimator.duration = 200
        iconMarginAnimator.duration = 200
        textAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            itvInputHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }
        iconAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            itvInputHintIcon.apply {
                scaleX = value
                scaleY = value
            }
        }
        iconMarginAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            // The layout params are mutated in place. leftMargin is always set, but marginStart
            // only from API 17, where it exists.
            val params = itvInputHintText.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = value
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.marginStart = value
            }
        }
        // The background is refreshed on every focus change. The hint only moves when the field is
        // empty, so text typed while focused keeps the hint raised after blur.
        itvInputEdit.setOnFocusChangeListener { _, hasFocus ->
            setBackgroundFrame(hasFocus)
            if (!isError() && !isInputValid && itvInputEdit.text.isEmpty()) {
                // The dimension is negated so that translationY moves the hint upwards by that
                // many pixels.
                val intermediateTranslation = context.dpToPx(R.dimen.itv_input_hint_translation).unaryMinus().toFloat()
                val translator = itvInputHintLayout
                    .animate()
                    .setDuration(200)
                    .setInterpolator(decelerateInterpolator)
                if (hasFocus) {
                    textAnimator.start()
                    iconAnimator.start()
                    iconMarginAnimator.start()
                    translator.translationY(intermediateTranslation).start()
                } else {
                    // reverse() plays each animator from its current value back to its start,
                    // restoring 16sp, full scale and the full margin.
                    textAnimator.reverse()
                    iconAnimator.reverse()
                    iconMarginAnimator.reverse()
                    translator.translationY(0F).start()
                }
            }
        }
    }

    /**
     * Error state comes only from whether the error label has text.
     */
    private fun isError(): Boolean {
        return itvInputError.text.isNotEmpty()
    }

    /**
     * Error outranks valid and valid outranks plain, in both the focused and unfocused sets of
     * drawables.
     */
    private fun setBackgroundFrame(hasFocus: Boolean) {
        if (hasFocus) {
            when {
                isError() -> itvInputEdit.setBackgroundResource(R.drawable.bg_itv_input_error_focused)
                isInputValid -> itvInputEdit.setBackgroundResource(R.drawable.bg_itv_input_valid_focused)
                else -> itvInputEdit.setBackgroundResource(R.drawable.bg_itv_input_focused)
            }
        } else {
            when {
                isError() -> itvInputEdit.setBackgroundResource(R.drawable.bg_itv_input_error)
                isInputValid -> itvInputEdit.setBackgroundResource(R.drawable.bg_itv_input_valid)
                else -> itvInputEdit.setBackgroundResource(R.drawable.bg_itv_input)
            }
        }
    }

    fun addTextChangedListener(textWatcher: TextWatcher) = itvInputEdit.addTextChangedListener(textWatcher)

    fun getText(): String = itvInputEdit.text.toString()

    /**
     * The clickable state is forwarded so the inner edit field matches the container.
     */
    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        itvInputEdit.isClickable = clickable
    }

    /**
     * The enabled state is forwarded as well, since disabling the FrameLayout alone would leave
     * the edit field editable.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        itvInputEdit.isEnabled = enabled
    }

    fun setText(value: String) {
        itvInputEdit.setText(value)
    }

    /**
     * Together with the icon and colour, the background is recomputed for the current focus, so
     * the look updates without waiting for a focus event.
     */
    fun setValid(isValid: Boolean) {
        isInputValid = isValid
        with(itvInputCheckIcon) {
            if (isValid) visible() else gone()
        }
        with(itvInputEdit) {
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isValid) R.color.itv_phone_input_text_color_positive else R.color.itv_phone_input_text_color_idle
                )
            )
            setBackgroundFrame(isFocused)
        }
    }


}
