/*
 * Checks an optional string as an email address: null or blank input is rejected before the
 * platform email pattern is applied to the whole string.
 */
package com.landetix.itvandroidsdk.ui.utilities.validation

import androidx.core.util.PatternsCompat

class EmailValidator : Validator<String?> {

    override fun isValid(value: String?): Boolean {
        return if (value.isNullOrBlank()) false else PatternsCompat.EMAIL_ADDRESS.matcher(value).matches()
    }
}
