/*
 * Wraps one phone number in a field named phone rather than phone_number.
 */
package com.landetix.itvandroidsdk.data.model.request

data class PhoneRequest(
        val phone: String
)
