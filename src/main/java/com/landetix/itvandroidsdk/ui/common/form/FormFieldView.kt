package com.landetix.itvandroidsdk.ui.common.form

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.data.model.FormFieldPost

/** Base view for the input of a single form field */
abstract class FormFieldView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Interpolator for animating in UI elements */
    val decelerateInterpolator by lazy { DecelerateInterpolator() }

    /** Form field bound to this view */
    lateinit var field: FormField

    /** Bind the form field to this view */
    open fun bind(formField: FormField) {
        // Must run before value, asJson, isRequired or clearErrors are read, since field is
        // lateinit and throws until set.
        field = formField
    }

    /**
     * The listener is ignored here and only the field is stored; overloads that need it must
     * override this one.
     */
    open fun bind(formField: FormField, onClickListener: () -> Unit = {}) {
        bind(formField)
    }

    /** Read the value from the form field input */
    abstract val value: T

    /** Form field value to create a JSON object */
    val asJson: FormFieldPost<T>
        get() = FormFieldPost(this.field.id, this.field.type.jsonName, value)

    /** Determine if this field is marked as required */
    val isRequired: Boolean
        get() = this.field.isRequired

    /** Validate the form field input */
    abstract fun validate(): Boolean

    /** Show an error below the form field input */
    abstract fun showError(message: String)

    /** Clear any errors that are being shown for this form field */
    abstract fun clearErrors()
}
