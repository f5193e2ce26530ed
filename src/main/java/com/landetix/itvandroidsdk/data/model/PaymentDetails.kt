/*
 * Holds a Braintree token together with an optional PayPal email.
 */
package com.landetix.itvandroidsdk.data.model

data class PaymentDetails(
    val braintreeToken: String,
    val paypalEmail: String?
)
