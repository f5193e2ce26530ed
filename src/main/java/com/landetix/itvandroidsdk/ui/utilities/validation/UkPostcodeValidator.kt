/*
 * Checks a postcode against one regular expression; null or blank input fails without matching.
 */
package com.landetix.itvandroidsdk.ui.utilities.validation

class UkPostcodeValidator : Validator<String?> {

    override fun isValid(value: String?): Boolean {
        return if (value.isNullOrBlank()) false
        else value.matches(regex = Regex(UK_POSTCODE_PATTERN))
    }

    companion object {
        /**
         * Exactly one space is required and nothing is trimmed: "M1 1AE" matches, while "M11AE"
         * and " M1 1AE" fail.
         */
        const val UK_POSTCODE_PATTERN = "^[a-zA-Z]{1,2}[0-9R][0-9a-zA-Z]? [0-9][a-zA-Z]{2}$"
    }
}
