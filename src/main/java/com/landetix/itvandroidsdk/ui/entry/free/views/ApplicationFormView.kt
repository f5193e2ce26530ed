/*
 * A single required text field with a hint label and an inline error message. validate first
 * clears any earlier error. It then accepts the input only when it is non-blank; otherwise it
 * shows the required message, switches the input background to the error drawable and shakes the
 * view.
 */
package com.landetix.itvandroidsdk.ui.entry.free.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.visible
import kotlinx.android.synthetic.main.view_application_form.view.*

class ApplicationFormView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_application_form, this)
        orientation = VERTICAL
        clipChildren = false
    }

    private fun clearErrors() {
        itvApplicationFormError.gone()
        itvApplicationFormEdit.setBackgroundResource(R.drawable.bg_itv_input)
    }

    val hint: String
        get() = itvApplicationFormEdit.text.toString()

    // Returns null for empty or whitespace-only input. For example, "  " gives null, so callers
    // never receive a blank string.
    val text: String?
        get() = itvApplicationFormEdit.text.toString().takeIf { it.isNotBlank() }

    fun setHint(value: String) {
        itvApplicationFormHint.text = value
    }

    private fun showRequiredError() {
        itvApplicationFormError.visible()
        itvApplicationFormError.setText(R.string.text_field_required)
        itvApplicationFormEdit.setBackgroundResource(R.drawable.bg_itv_input_error)
        shake()
    }

    fun validate(): Boolean {
        clearErrors()
        // text has already turned blank input into null, so this is false exactly when text is
        // null.
        val isValid = text?.trim()?.isNotBlank() ?: false
        if (!isValid) {
            showRequiredError()
        }
        return isValid
    }
}
