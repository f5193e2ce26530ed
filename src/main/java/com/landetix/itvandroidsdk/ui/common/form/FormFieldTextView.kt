package com.landetix.itvandroidsdk.ui.common.form

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.StringRes

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.data.model.FormFieldType
import com.landetix.itvandroidsdk.ui.utilities.validation.Validators
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.visible

/** Render a generic text form field */
class FormFieldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FormFieldView<String>(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_form_field_text, this)

        setupAnimators()
    }

    /** Control whether this text field is editable */
    override fun setEnabled(enabled: Boolean) {
        // Only the inner EditText changes state; the FrameLayout's own enabled flag is left as it
        // was.
        findViewById<EditText>(R.id.itvFormFieldEdit).apply {
            isEnabled = enabled
            isClickable = enabled
        }
    }

    /** Set up animators to animate label */
    private fun setupAnimators() {
        // One shared animator: start() shrinks the label from 16sp to 12sp over 200ms and
        // reverse() grows it back from wherever it stands.
        val animatorTextSize = ValueAnimator.ofFloat(16f, 12f).apply {
            duration = 200L
            addUpdateListener { animator ->
                val textSize = animator.animatedValue as Float
                findViewById<TextView>(R.id.itvFormFieldHint).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            }
        }

        // The label only moves when the box is empty, so typed text is never covered by the hint
        // sliding back down.
        findViewById<EditText>(R.id.itvFormFieldEdit).setOnFocusChangeListener { _, hasFocus ->
            if (findViewById<EditText>(R.id.itvFormFieldEdit).text.isNotEmpty()) return@setOnFocusChangeListener

            // Negative so the label moves up by the dimension's pixel size, matching the 200ms
            // text shrink.
            val labelTranslationDimension = -context.dpToPx(R.dimen.itv_input_hint_translation).toFloat()
            val labelAnimator = findViewById<TextView>(R.id.itvFormFieldHint).animate()
                .setDuration(200)
                .setInterpolator(decelerateInterpolator)

            when (hasFocus) {
                true -> {
                    animatorTextSize.start()
                    labelAnimator.translationY(labelTranslationDimension).start()
                }

                false -> {
                    animatorTextSize.reverse()
                    labelAnimator.translationY(0f).start()
                }
            }
        }
    }

    /** Bind the form field, showing its label and long description (if set) */
    override fun bind(formField: FormField) {
        super.bind(formField)
        findViewById<TextView>(R.id.itvFormFieldHint).text = formField.description
        // A blank long description keeps the description line in its layout state.
        if (formField.descriptionLong.isNotBlank()) showDescription()
    }

    /** Error message displayed if no text is input into this field */
    @StringRes
    var requiredErrorText = R.string.text_field_required

    /** Error message displayed if text input into this field is not a valid postcode */
    @StringRes
    var postcodeErrorText = R.string.text_enter_valid_postcode

    /** Error message displayed if text input into this field is not a valid email */
    @StringRes
    var emailErrorText = R.string.text_enter_valid_email

    /** Pull the text value from the edit text */
    override val value: String
        get() = text

    /** Pull the text value from the edit text */
    val text: String
        get() = findViewById<EditText>(R.id.itvFormFieldEdit).text.toString()

    /** IME (Keyboard) display */
    var imeType: Int = EditorInfo.IME_ACTION_NEXT
        set(value) {
            field = value
            // Applies immediately to the EditText, so it can be set before or after bind.
            findViewById<EditText>(R.id.itvFormFieldEdit).imeOptions = value
        }

    /** Show the description, hide the error (if it is sitting there) */
    private fun showDescription() {
        findViewById<TextView>(R.id.itvFormFieldError).gone()
        findViewById<TextView>(R.id.itvFormFieldDescription).visible()
        findViewById<TextView>(R.id.itvFormFieldDescription).text = field.descriptionLong
    }

    /** Show input field error (and hide description) */
    override fun showError(message: String) {
        // The description is hidden so the error takes its place below the input rather than
        // stacking with it.
        findViewById<TextView>(R.id.itvFormFieldDescription).gone()
        findViewById<TextView>(R.id.itvFormFieldError).visible()
        findViewById<EditText>(R.id.itvFormFieldEdit).setBackgroundResource(R.drawable.bg_itv_input_error)
        findViewById<TextView>(R.id.itvFormFieldError).text = message
    }

    /** Clear input field error and show description (if set) */
    override fun clearErrors() {
        findViewById<TextView>(R.id.itvFormFieldError).gone()
        findViewById<EditText>(R.id.itvFormFieldEdit).setBackgroundResource(R.drawable.bg_itv_input)
        // Fields with no long description are left with both the error and the description lines
        // hidden.
        if (field.descriptionLong.isNotBlank()) showDescription()
    }

    /** Validate this form field and display an error (if needed) */
    override fun validate(): Boolean {
        // The required check runs first, so an empty required email or postcode field shows the
        // required message, not the format one.
        if (isRequired && findViewById<EditText>(R.id.itvFormFieldEdit).text.isNullOrBlank()) {
            val errorMessage = resources.getString(requiredErrorText)
            showError(errorMessage)
            shake()
            return false
        }

        when {
            // An empty optional email or postcode field still goes through its validator, so
            // passing depends on how the validator treats an empty string.
            field.type == FormFieldType.EMAIL && !Validators.EMAIL_VALIDATOR.isValid(text) -> {
                val errorMessage = resources.getString(emailErrorText)
                showError(errorMessage)
                shake()
                return false
            }
            field.type == FormFieldType.POSTCODE && !Validators.UK_POSTCODE_VALIDATOR.isValid(text) -> {
                val errorMessage = resources.getString(postcodeErrorText)
                showError(errorMessage)
                shake()
                return false
            }
        }

        // Types other than email and postcode pass once the required check is met.
        return true
    }
}
