/*
 * Declares the player endpoints. Opt-in preferences are addressed by phone in the URL, with a GET
 * to read and a POST to update the same path. The account endpoints are POSTs with no body even
 * when they only read, so the Authorization header alone identifies the player. userTickets
 * returns a list for all competitions, which UserApiImpl filters.
 */
package com.landetix.itvandroidsdk.cloud.service

import com.landetix.itvandroidsdk.data.model.OptIn
import com.landetix.itvandroidsdk.data.model.PaymentDetails
import com.landetix.itvandroidsdk.data.model.SpentAmount
import com.landetix.itvandroidsdk.data.model.UserDetails
import com.landetix.itvandroidsdk.data.model.UserTickets
import com.landetix.itvandroidsdk.data.model.request.OptInRequest

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface UserService {
    /**
     * Retrofit substitutes phone into the path segment and URL-encodes it by default.
     */
    @GET("api/api/player/{phone}/preference")
    fun userOptIn(
        @Header("Authorization") authorization: String,
        @Path("phone") phone: String
    ): Deferred<OptIn>

    @POST("api/api/player/{phone}/preference")
    fun postUserOptIn(
        @Header("Authorization") authorization: String,
        @Path("phone") phone: String,
        @Body request: OptInRequest
    ): Deferred<OptIn>

     @POST("api/account/details")
     fun userDetails(@Header("Authorization") authorization: String): Deferred<UserDetails>

     @POST("api/account/payment-details")
     fun paymentDetails(@Header("Authorization") authorization: String): Deferred<PaymentDetails>


     @POST("api/account/spent-amount")
     fun userSpentAmount(@Header("Authorization") authorization: String): Deferred<SpentAmount>

     /**
      * Unlike the other account calls, this one returns a list, one UserTickets per competition.
      */
     @POST("api/account/tickets")
     fun userTickets(@Header("Authorization") authorization: String): Deferred<List<UserTickets>>
}
