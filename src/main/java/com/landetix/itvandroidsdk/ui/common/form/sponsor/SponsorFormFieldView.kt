/*
 * Wraps one text input of a sponsor form with a hint label that floats up and shrinks on focus,
 * and an error line beneath it. Each text change, including one made through the value setter,
 * passes the text and the bound type to onValueChangeListener, so bind must run first, since
 * reading the unset lateinit type throws. validate shows a message, an error background and a
 * shake on the first failing check, and clearErrors undoes the message and background.
 */
package com.landetix.itvandroidsdk.ui.common.form.sponsor

import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.utilities.TextWatcherAdapter
import com.landetix.itvandroidsdk.ui.utilities.validation.Validators
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.visible

import kotlinx.android.synthetic.main.view_sponsor_form_field.view.*

class SponsorFormFieldView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Overwritten to -1 in init, so a field that has not been bound reads -1, not 0.
    var sponsorId: Long = 0L
    lateinit var type: SponsorFieldType
    private val decelerateInterpolator by lazy { DecelerateInterpolator() }
    // Negative so the hint moves up; the value setter and the focus animation both use it, so the
    // two floated positions match.
    private val hintTranslation by lazy { -context.dpToPx(R.dimen.itv_input_hint_translation).toFloat() }
    var onValueChangeListener: (value: String, type: SponsorFieldType) -> Unit = { _, _ -> }

    init {
        inflate(context, R.layout.view_sponsor_form_field, this)
        setupAnimators()
        itvSponsorFormFieldEdit.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                onValueChangeListener(value, type)
            }
        })
        // -1 marks a field that is not yet bound to a sponsor
        sponsorId = -1L
    }

    private fun setupAnimators() {
        // Started on focus it shrinks the hint from 16sp to 12sp; reverse runs it back to 16sp
        // over the same 200 ms.
        val animatorTextSize = ValueAnimator.ofFloat(16f, 12f)
        animatorTextSize.duration = 200L
        animatorTextSize.addUpdateListener {
            itvSponsorFormFieldHint.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, it.animatedValue as Float
            )
        }
        // Floats the hint above the input on focus, only while the input is empty
        itvSponsorFormFieldEdit.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (itvSponsorFormFieldEdit.text.isNotEmpty()) return@OnFocusChangeListener
            // A new property animator on each focus change, with the same 200 ms as the size
            // animation so both finish together.
            val itvSponsorFormFieldHintAnimate =
                itvSponsorFormFieldHint.animate().setDuration(200L)
                    .setInterpolator(decelerateInterpolator)
            if (hasFocus) {
                animatorTextSize.start()
                itvSponsorFormFieldHintAnimate
                    .translationY(hintTranslation)
                    .start()
            } else {
                animatorTextSize.reverse()
                itvSponsorFormFieldHintAnimate.translationY(0f).start()
            }
        }
    }

    fun bind(sponsorId: Long, type: SponsorFieldType) {
        this.sponsorId = sponsorId
        this.type = type
        itvSponsorFormFieldHint.text = context.getString(type.hintResId)
    }

    fun clearErrors() {
        itvSponsorFormFieldError.gone()
        itvSponsorFormFieldEdit.setBackgroundResource(R.drawable.bg_itv_input)
    }

    // Super is not called, so only the input's enabled and clickable state changes, not this
    // layout's own.
    override fun setEnabled(enabled: Boolean) {
        itvSponsorFormFieldEdit.isEnabled = enabled
        itvSponsorFormFieldEdit.isClickable = enabled
    }

    // Setting a non-blank value moves the hint straight to its floated size and place with no
    // animation; a blank value leaves the hint where it is. setText also fires the text listener.
    var value: String
        get() = itvSponsorFormFieldEdit.text.toString()
        set(value) {
            itvSponsorFormFieldEdit.setText(value)
            if (value.isNotBlank()) {
                itvSponsorFormFieldHint.translationY = hintTranslation
                itvSponsorFormFieldHint.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 12f
                )
            }
        }

    fun showError(message: String) {
        itvSponsorFormFieldError.visible()
        itvSponsorFormFieldEdit.setBackgroundResource(R.drawable.bg_itv_input_error)
        itvSponsorFormFieldError.text = message
    }

    // Checks run blank, then email, then postcode, and the first failure returns false; for
    // example an EMAIL field holding only spaces shows the required message, not the email one. A
    // passing check does not clear an error shown earlier.
    fun validate(): Boolean {
        itvSponsorFormFieldEdit.text.toString().let {
            if (it.isBlank()) {
                showError(resources.getString(R.string.text_field_required))
                shake()
                return false
            }
            if (type == SponsorFieldType.EMAIL && !Validators.EMAIL_VALIDATOR.isValid(it)) {
                showError(resources.getString(R.string.text_enter_valid_email))
                shake()
                return false
            }
            if (type == SponsorFieldType.POSTCODE && !Validators.UK_POSTCODE_VALIDATOR.isValid(it)) {
                showError(resources.getString(R.string.text_enter_valid_postcode))
                shake()
                return false
            }
        }
        return true
    }
}
