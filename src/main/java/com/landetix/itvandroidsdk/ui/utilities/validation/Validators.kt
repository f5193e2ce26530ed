/*
 * Holds one shared instance of each validator, each created on its first access.
 */
package com.landetix.itvandroidsdk.ui.utilities.validation

object Validators {

    val EMAIL_VALIDATOR by lazy { EmailValidator() }

    val UK_POSTCODE_VALIDATOR by lazy { UkPostcodeValidator() }

    val UK_PHONE_VALIDATOR by lazy { UkPhoneValidator() }
}
