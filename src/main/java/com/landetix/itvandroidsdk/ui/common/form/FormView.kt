/*
 * Builds a vertical form from a list of FormField models by adding one child view per enabled
 * field of a supported type. It then reads errors, validity and posted values back out of those
 * children. bind must run first. bindErrors, getAsJson, setEnabled and validate cast each child to
 * FormFieldView, so they assume only field views were added. Children appear in ascending field
 * order, with a divider drawn between neighbours.
 */
package com.landetix.itvandroidsdk.ui.common.form

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.data.model.FormFieldType
import com.landetix.itvandroidsdk.data.model.error.FormFieldError
import com.landetix.itvandroidsdk.utilities.extensions.shake

class FormView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        orientation = VERTICAL
        clipChildren = false

        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_form)
        // Dividers go only between children, never before the first or after the last.
        showDividers = SHOW_DIVIDER_MIDDLE
    }

    fun bind(fields: List<FormField>, onTcClickListener: () -> Unit = {}) {
        // Rebinding replaces the old children, so calling bind twice does not duplicate fields.
        removeAllViews()
        val displayFields = fields
                .filter { field -> field.isEnabled }
                .sortedBy { it.order }
        // Only the last field whose isTextInput is true gets the Done action. For example, with
        // TEXT, EMAIL, CHECKBOX, only EMAIL gets it. This is null when there is no text input.
        val lastTextInput = displayFields.lastOrNull { it.isTextInput }
        // Types outside the listed ones add no view, so child index need not match the position in
        // displayFields.
        displayFields.forEach { field ->
            when (field.type) {
                FormFieldType.TEXT,
                FormFieldType.EMAIL,
                FormFieldType.POSTCODE -> {
                    val formFieldTextView = FormFieldTextView(context)
                    formFieldTextView.bind(field)
                    // The match is by id, so any field sharing the last text input's id also gets
                    // Done.
                    field.id.takeIf { id -> lastTextInput != null && id == lastTextInput.id }
                            ?.also { formFieldTextView.imeType = EditorInfo.IME_ACTION_DONE }
                    addView(formFieldTextView)
                }
                FormFieldType.CHECKBOX,
                FormFieldType.CHECKBOX_TC -> {
                    FormFieldCheckView(context).apply {
                        bind(field, onTcClickListener)
                        this@FormView.addView(this)
                    }
                }
                FormFieldType.SELECT -> {
                    FormFieldSelectView(context).apply {
                        bind(field)
                        this@FormView.addView(this)
                    }
                }
                else -> {
                }
            }
        }
    }

    fun bindErrors(errors: List<FormFieldError>) {
        if (childCount == 0) return
        for (i in 0 until childCount) {
            val field = getChildAt(i) as FormFieldView<*>
            // Only the first error per field id is shown, and fields without a matching error are
            // left untouched.
            val error = errors.firstOrNull { it.fieldId == field.field.id }
            if (error != null) {
                field.showError(error.getMessage(context.resources))
                field.shake()
            }
        }
    }

    fun getAsJson(): List<FormFieldPost<*>> {
        val postFields = ArrayList<FormFieldPost<*>>()
        for (i in 0 until childCount) {
            val field = getChildAt(i) as FormFieldView<*>
            // The list follows child order, which is the sorted display order.
            postFields.add(field.asJson)
        }
        return postFields
    }

    /**
     * Only the children change; super is not called, so the layout's own enabled flag stays as it
     * was.
     */
    override fun setEnabled(enabled: Boolean) {
        for (i in 0 until childCount) {
            (getChildAt(i) as FormFieldView<*>).isEnabled = enabled
        }
    }

    fun validate(): Boolean {
        var isValid = true
        for (i in 0 until childCount) {
            val field = getChildAt(i) as FormFieldView<*>
            // Old errors are cleared first, and the loop checks every field rather than stopping
            // at the first failure.
            field.clearErrors()
            if (!field.validate()) {
                isValid = false
            }
        }
        return isValid
    }

}
