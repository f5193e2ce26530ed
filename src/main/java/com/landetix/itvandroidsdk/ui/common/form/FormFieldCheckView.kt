/*
 * Turns a form field into a checkbox whose checked state is its Boolean value. bind shows the
 * field description. When the description holds the terms placeholder, bind swaps in an underlined
 * terms string and makes the text call the supplied listener. validate fails a required box that
 * is unchecked by showing an error and shaking the view. clearErrors hides that error again.
 */
package com.landetix.itvandroidsdk.ui.common.form

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.visible
import kotlinx.android.synthetic.main.view_form_field_checkbox.view.*

class FormFieldCheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FormFieldView<Boolean>(context, attrs, defStyleAttr) {

    override val value get() = itvFormFieldSwitch.isChecked

    init {
        clipChildren = false
        // The layout must be inflated here, before value, setEnabled or bind read the synthetic
        // child views.
        inflate(context, R.layout.view_form_field_checkbox, this)
    }

    override fun setEnabled(enabled: Boolean) {
        with(itvFormFieldSwitch) {
            setEnabled(enabled)
            // Clickable and focusable follow the enabled flag too, so a disabled box ignores
            // touches as well as looking disabled.
            isClickable = enabled
            isFocusable = enabled
        }
    }

    override fun bind(formField: FormField, onClickListener: () -> Unit) {
        super.bind(formField, onClickListener)
        var mutableDesc = formField.description
        if (formField.description.contains(TERMS_SYMBOL)) {
            // Replace the placeholder with the terms text, underline it and make the text clickable
            val termsText = context.getString(R.string.text_terms_conditions)
            mutableDesc = mutableDesc.replace(TERMS_SYMBOL, termsText)
            val termsSpannable = SpannableString(mutableDesc)
            // Example: with "Accept {{ TC_PANEL_LINK }} now" and the terms text "terms", the
            // string becomes "Accept terms now" and the underline covers indices 7 to 12.
            val startIdx = mutableDesc.indexOf(termsText)
            termsSpannable.setSpan(UnderlineSpan(), startIdx, startIdx + termsText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            with(itvFormFieldSwitchText) {
                text = termsSpannable
                // Only this branch attaches a click handler to the text.
                onClick { onClickListener() }
            }
        } else {
            itvFormFieldSwitchText.text = formField.description
        }
    }

    override fun clearErrors() {
        itvFormFieldCheckboxError.gone()
    }

    override fun showError(message: String) {
        with(itvFormFieldCheckboxError) {
            visible()
            text = message
        }
    }

    override fun validate(): Boolean {
        // A field that is not required always passes, checked or not.
        if (isRequired && !itvFormFieldSwitch.isChecked) {
            showError(resources.getString(R.string.text_field_required))
            shake()
            return false
        }
        return true
    }

    companion object {
        /**
         * The placeholder is matched literally, braces and inner spaces included.
         */
        const val TERMS_SYMBOL = "{{ TC_PANEL_LINK }}"
    }

}
