/*
 * Accepts a phone number only when, after trimming outer whitespace, it is exactly eleven
 * characters long and starts with 07; the digits themselves are not checked.
 */
package com.landetix.itvandroidsdk.ui.utilities.validation

class UkPhoneValidator : Validator<String?> {

    override fun isValid(value: String?): Boolean {
        return if (value.isNullOrBlank()) false else {
            val sanitised = value.trim()
            // " 07123456789 " passes, but inner spaces count towards the length, so "07123 456789"
            // is twelve characters long and fails.
            sanitised.length == PHONE_LENGTH && sanitised.startsWith(PHONE_PREFIX)
        }
    }

    companion object {
        const val PHONE_LENGTH = 11
        const val PHONE_PREFIX = "07"
    }
}
