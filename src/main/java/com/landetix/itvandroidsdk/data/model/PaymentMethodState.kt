/*
 * Groups four boolean flags for a payment method's enabled, availability and visibility state.
 */
package com.landetix.itvandroidsdk.data.model

data class PaymentMethodState(
    val isEnabled: Boolean,
    val isCmsAvailable: Boolean,
    val isEntriesAvailable: Boolean,
    val isVisible: Boolean
)
