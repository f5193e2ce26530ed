/*
 * Pairs a required transaction id and status with an optional list of draw tickets.
 */
package com.landetix.itvandroidsdk.data.model.json

data class TransactionStatusJson (
    val transactionId: String,
    val status: String,
    val drawTickets: List<DrawTicketJson>?
)
