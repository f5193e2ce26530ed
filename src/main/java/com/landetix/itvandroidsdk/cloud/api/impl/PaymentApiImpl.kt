/*
 * Wraps PaymentService so callers pass plain tokens and request objects and get back parsed
 * responses, suspending on each Deferred until the call completes. Each method builds the
 * Authorization header with authHeader from the token before calling the service. Status checks
 * and PayPal sign-out pass typed requests for Retrofit to serialise, while createPaidEntry turns
 * its request into JSON, adds the nonce and posts the raw body.
 */
package com.landetix.itvandroidsdk.cloud.api.impl

import com.landetix.itvandroidsdk.cloud.api.BaseApi
import com.landetix.itvandroidsdk.cloud.api.PaymentApi
import com.landetix.itvandroidsdk.cloud.service.PaymentService
import com.landetix.itvandroidsdk.data.converters.PaidRequestConverter
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.StatusResponse
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.request.PayPalSignOutRequest
import com.landetix.itvandroidsdk.data.model.request.TransactionStatusRequest
import com.landetix.itvandroidsdk.data.model.request.entry.PaidEntryRequest

import okhttp3.MediaType
import okhttp3.RequestBody

class PaymentApiImpl constructor(private val service: PaymentService) : BaseApi(), PaymentApi {

    /**
     * Created on the first createPaidEntry call and reused after that; the default lazy delegate
     * is synchronized, so concurrent first calls share one converter.
     */
    private val entryConverter by lazy { PaidRequestConverter() }


    /**
     * The caller gets the parsed status only after the Deferred completes, and await rethrows any
     * failure it completed with.
     */
    override suspend fun checkTransaction(request: TransactionStatusRequest, authToken: String): TransactionStatus =
        service.checkTransaction(authHeader(authToken), request).await()


    /**
     * Only the phone number goes in the body; the token identifies the caller through the header.
     */
    override suspend fun signOutPayPalCustomer(phone: String, authToken: String): StatusResponse =
        service.signOutPayPalCustomer(authHeader(authToken), PayPalSignOutRequest(phone)).await()


    override suspend fun createPaidEntry(
        request: PaidEntryRequest,
        nonce: String,
        authToken: String,
        paymentMethod: PaymentMethod
    ): TransactionStatus {
        // The converted object has to stay mutable here so the nonce can be added next, because
        // PaidEntryRequest itself carries no nonce.
        val jsonObject = entryConverter.toJson(request)
        jsonObject.put("nonce", nonce)
        // The service declares a raw RequestBody for this endpoint, so the JSON media type is set
        // here and Retrofit sends the string unchanged.
        val entryRequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        return service.createPaidEntry(authHeader(authToken), entryRequestBody).await()
    }

}
