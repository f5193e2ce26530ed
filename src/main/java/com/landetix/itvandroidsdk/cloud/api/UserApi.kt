/*
 * Declares suspending calls for a user's account data: profile details, opt-in preferences,
 * tickets per competition, amount spent and payment details. Every call takes a token.
 */
package com.landetix.itvandroidsdk.cloud.api

import com.landetix.itvandroidsdk.data.model.OptIn
import com.landetix.itvandroidsdk.data.model.PaymentDetails
import com.landetix.itvandroidsdk.data.model.SpentAmount
import com.landetix.itvandroidsdk.data.model.UserDetails
import com.landetix.itvandroidsdk.data.model.UserTickets
import com.landetix.itvandroidsdk.data.model.request.OptInRequest

interface UserApi {
    suspend fun fetchUserDetails(authToken: String): UserDetails

    /**
     * Reads the opt-in state for a phone number. postUserOptIn writes it for the same phone and
     * returns the resulting OptIn.
     */
    suspend fun fetchUserOptIn(token: String, phone: String): OptIn

    suspend fun postUserOptIn(token: String, phone: String, request: OptInRequest): OptIn

    suspend fun fetchUserTickets(token: String, competitionId: Long): UserTickets

    suspend fun fetchUserSpentAmount(token: String): SpentAmount

    suspend fun fetchPaymentDetails(authToken: String): PaymentDetails
}
