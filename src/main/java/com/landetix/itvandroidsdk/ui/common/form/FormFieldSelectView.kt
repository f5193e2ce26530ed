/*
 * Turns a form field into a spinner with a prompt entry at position 0, followed by the field's
 * options. value and validate treat position 0 as "nothing chosen". The long description and the
 * error message share one slot under the spinner. showError hides the description and switches to
 * the error background. clearErrors reverses both and shows the description again when it is not
 * blank.
 */
package com.landetix.itvandroidsdk.ui.common.form

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.visible
import kotlinx.android.synthetic.main.view_form_field_select.view.*

class FormFieldSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FormFieldView<String>(context, attrs, defStyleAttr) {

    // With nothing picked (the inserted prompt at position 0) this returns an empty string.
    override val value get() = if (itvFormFieldSelectSpinner.selectedItemPosition == 0) "" else itvFormFieldSelectSpinner.selectedItem as String

    init {
        // Inflation has to come before any access to the synthetic spinner, hint or error views.
        inflate(context, R.layout.view_form_field_select, this)
    }

    override fun setEnabled(enabled: Boolean) {
        itvFormFieldSelectSpinner.run {
            isEnabled = enabled
            isClickable = enabled
            isFocusable = enabled
        }
    }

    override fun bind(formField: FormField) {
        super.bind(formField)
        itvFormFieldSelectHint.text = formField.description
        val defaultOptionText = resources.getString(R.string.text_select_option)
        // Example: options ["A","B"] become ["Select","A","B"]. Position 2 then yields value "B",
        // and position 0 yields "".
        val adapter = ArrayAdapter(
            context, R.layout.layout_spinner_item_default, arrayOf(defaultOptionText) + formField.options
        )
        adapter.setDropDownViewResource(R.layout.layout_spinner_item)
        itvFormFieldSelectSpinner.adapter = adapter

        // A blank long description leaves the description view in its layout default state.
        if (formField.descriptionLong.isNotBlank()) {
            showDescription()
        }
    }

    override fun clearErrors() {
        itvFormFieldSelectError.gone()
        itvFormFieldSelectSpinner.setBackgroundResource(R.drawable.bg_itv_input)
        // showError hid the description, so clearing errors brings it back when there is text to
        // show.
        if (field.descriptionLong.isNotBlank()) {
            showDescription()
        }
    }

    override fun showError(message: String) {
        itvFormFieldSelectDescription.gone()
        itvFormFieldSelectError.visible()
        itvFormFieldSelectSpinner.setBackgroundResource(R.drawable.bg_itv_input_error)
        itvFormFieldSelectError.text = message
    }

    override fun validate(): Boolean {
        // Position 0 is the prompt, so a required field fails until a real option is picked.
        if (isRequired && itvFormFieldSelectSpinner.selectedItemPosition == 0) {
            showError(resources.getString(R.string.text_field_required))
            shake()
            return false
        }
        return true
    }

    private fun showDescription() {
        // The error view is hidden here as well, so the description and the error never show
        // together.
        itvFormFieldSelectError.gone()
        itvFormFieldSelectDescription.visible()
        itvFormFieldSelectDescription.text = field.descriptionLong
    }

}
