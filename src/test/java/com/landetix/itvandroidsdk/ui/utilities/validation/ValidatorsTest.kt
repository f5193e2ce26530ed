/*
 * Table tests for the SDK's phone, postcode and email validators. Each list holds isValid's answer
 * for each value in turn.
 */
package com.landetix.itvandroidsdk.ui.utilities.validation

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValidatorsTest {

    private fun <T> valid(validator: Validator<T>, vararg values: T) = values.map { validator.isValid(it) }

    /**
     * Spaces around the number pass, but a space inside fails, as do 10 digits, an 08 start and
     * null.
     */
    @Test
    fun ukMobileNumbers() = assertEquals(listOf(true, true, false, false, false, false),
        valid(Validators.UK_PHONE_VALIDATOR, "07123456789", " 07123456789 ", "0712345678", "08123456789", "07123 456789", null))

    /**
     * A postcode needs its space, lower case passes, and an empty string fails.
     */
    @Test
    fun ukPostcodes() = assertEquals(listOf(true, true, false, false),
        valid(Validators.UK_POSTCODE_VALIDATOR, "SW1A 1AA", "m1 1ae", "SW1A1AA", ""))

    @Test
    fun emails() = assertEquals(listOf(true, false, false), valid(Validators.EMAIL_VALIDATOR, "fan@show.example", "fan@", " "))
}
