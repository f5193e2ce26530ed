/*
 * Declares suspending payment calls: checking a transaction's status, creating a paid entry, and
 * signing out a PayPal customer by phone. Every call takes an auth token.
 */
package com.landetix.itvandroidsdk.cloud.api

import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.StatusResponse
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.request.TransactionStatusRequest
import com.landetix.itvandroidsdk.data.model.request.entry.PaidEntryRequest

interface PaymentApi {
    suspend fun checkTransaction(
        request: TransactionStatusRequest,
        authToken: String
    ): TransactionStatus

    suspend fun signOutPayPalCustomer(phone: String, authToken: String): StatusResponse

    /**
     * Takes the entry request together with a nonce and the chosen PaymentMethod, and reports the
     * outcome as a TransactionStatus.
     */
    suspend fun createPaidEntry(
        request: PaidEntryRequest,
        nonce: String,
        authToken: String,
        paymentMethod: PaymentMethod
    ): TransactionStatus
}
