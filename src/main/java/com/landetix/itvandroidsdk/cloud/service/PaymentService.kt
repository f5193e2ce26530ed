/*
 * Declares the payment endpoints for checking a ticket transaction, posting a paid entry and
 * signing out a PayPal customer. All three are POSTs carrying an Authorization header.
 * createPaidEntry takes a raw RequestBody because PaymentApiImpl adds a nonce to converted JSON.
 * The other two take typed requests.
 */
package com.landetix.itvandroidsdk.cloud.service

import com.landetix.itvandroidsdk.data.model.StatusResponse
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.request.PayPalSignOutRequest
import com.landetix.itvandroidsdk.data.model.request.TransactionStatusRequest

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PaymentService {

    @POST("api/ticket/status")
    fun checkTransaction(
        @Header("Authorization") authorization: String,
        @Body request: TransactionStatusRequest
    ): Deferred<TransactionStatus>

    @POST("api/paid/enter")
    fun createPaidEntry(
        @Header("Authorization") authorization: String,
        @Body request: RequestBody
    ): Deferred<TransactionStatus>

    /**
     * The phone travels in the JSON body as a PayPalSignOutRequest, not in the path.
     */
    @POST("api/paypal/not-you")
    fun signOutPayPalCustomer(
        @Header("Authorization") authorization: String,
        @Body request: PayPalSignOutRequest
    ):  Deferred<StatusResponse>
}
