/*
 * Roots payment states; subclasses must share this package and module.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.payment

sealed class PaymentState
