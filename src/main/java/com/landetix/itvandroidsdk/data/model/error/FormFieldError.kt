/*
 * Pairs a form field's id and type with a validation error key from the server. getMessage maps
 * that key to a localized string resource. The constants list the keys that get specific wording.
 * CloudError builds these objects from validation or errorDetails entries.
 */
package com.landetix.itvandroidsdk.data.model.error

import android.content.res.Resources

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.FormFieldType

data class FormFieldError(val fieldId: Long, val fieldType: FormFieldType, val errorType: String) {

    companion object {
        const val ERROR_TYPE_IS_REQUIRED = "validation.isRequired"
        const val ERROR_TYPE_IS_POSTCODE = "validation.isPostcode"
        const val ERROR_TYPE_IS_EMAIL = "validation.isEmail"
        const val ERROR_TYPE_IS_TC_REQUIRED = "validation.tc_full.isRequired"
    }

    /**
     * The terms-and-conditions key reuses the generic required text. Any unrecognized key,
     * including an empty one, gets the generic invalid-field text.
     */
    fun getMessage(resources: Resources): String {
        return when (errorType) {
            ERROR_TYPE_IS_REQUIRED -> resources.getString(R.string.text_field_required)
            ERROR_TYPE_IS_POSTCODE -> resources.getString(R.string.text_enter_valid_postcode)
            ERROR_TYPE_IS_EMAIL -> resources.getString(R.string.text_enter_valid_email)
            ERROR_TYPE_IS_TC_REQUIRED -> resources.getString(R.string.text_field_required)
            else -> resources.getString(R.string.text_field_invalid)
        }
    }
}
