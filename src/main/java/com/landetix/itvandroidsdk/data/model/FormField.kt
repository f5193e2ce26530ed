/*
 * Parcelable form field description with ordering, flags, options and a type that decides
 * text-input handling.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FormField(
    val id: Long,
    val description: String,
    val descriptionLong: String,
    val order: Int,
    val isRequired: Boolean,
    val isEnabled: Boolean,
    val options: List<String>,
    val type: FormFieldType
) : Parcelable {

    /**
     * Only the TEXT, POSTCODE and EMAIL types return true.
     */
    val isTextInput: Boolean get() = type == FormFieldType.TEXT || type == FormFieldType.POSTCODE ||
            type == FormFieldType.EMAIL

}
