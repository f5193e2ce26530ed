/*
 * Pairs a transaction id and a competition id with a payment type given as a string.
 */
package com.landetix.itvandroidsdk.data.model.request

data class TransactionStatusRequest (
    val transactionId: String,
    val competitionId: Long,
    val paymentType: String
)
