/*
 * Wraps a customer's email, with UNKNOWN built from an empty email string.
 */
package com.landetix.itvandroidsdk.data.model

data class PayPalCustomer(val customerEmail: String) {
    companion object {
        val UNKNOWN = PayPalCustomer("")
    }
}
