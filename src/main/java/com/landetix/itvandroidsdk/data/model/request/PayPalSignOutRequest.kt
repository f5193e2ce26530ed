/*
 * Has the same single phone_number field as FindPayPalCustomerRequest, but is a separate type.
 */
package com.landetix.itvandroidsdk.data.model.request

data class PayPalSignOutRequest (
        val phone_number: String)
