/*
 * Carries a single phone number in its only field, named phone_number.
 */
package com.landetix.itvandroidsdk.data.model.request

data class FindPayPalCustomerRequest (
        val phone_number: String)
