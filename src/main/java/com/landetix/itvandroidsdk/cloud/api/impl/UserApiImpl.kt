/*
 * Forwards opt-in and account queries to UserService, adding an Authorization header built from
 * the token and awaiting each Deferred. Only fetchUserTickets post-processes the response: it
 * picks one competition's tickets out of the full list.
 */
package com.landetix.itvandroidsdk.cloud.api.impl

import com.landetix.itvandroidsdk.cloud.api.BaseApi
import com.landetix.itvandroidsdk.cloud.api.UserApi
import com.landetix.itvandroidsdk.cloud.service.UserService
import com.landetix.itvandroidsdk.data.model.OptIn
import com.landetix.itvandroidsdk.data.model.PaymentDetails
import com.landetix.itvandroidsdk.data.model.SpentAmount
import com.landetix.itvandroidsdk.data.model.UserDetails
import com.landetix.itvandroidsdk.data.model.UserTickets
import com.landetix.itvandroidsdk.data.model.request.OptInRequest

class UserApiImpl constructor(private val service: UserService) : BaseApi(), UserApi  {

    /**
     * The phone becomes a URL path segment, and the same path serves both this read and the update
     * below.
     */
    override suspend fun fetchUserOptIn(token: String, phone: String): OptIn =
         service.userOptIn(authHeader(token), phone).await()
    

    override suspend fun postUserOptIn(
        token: String,
        phone: String,
        request: OptInRequest
    ): OptIn =
        service.postUserOptIn(authHeader(token), phone, request).await()


    override suspend fun fetchUserDetails(authToken: String): UserDetails =
        service.userDetails(authHeader(authToken)).await()

    override suspend fun fetchPaymentDetails(authToken: String): PaymentDetails =
        service.paymentDetails(authHeader(authToken)).await()


    override suspend fun fetchUserSpentAmount(token: String): SpentAmount =
        service.userSpentAmount(authHeader(token)).await()

    /**
     * The service returns tickets for every competition, and the first element whose competitionId
     * matches is returned. For example, entries with ids 3, 7, 7 and competitionId 7 yield the
     * first id-7 entry. An empty list or no match makes !! throw a NullPointerException.
     */
    override suspend fun fetchUserTickets(token: String, competitionId: Long): UserTickets {
        return service
            .userTickets(authHeader(token))
            .await()
            .firstOrNull { it.competitionId == competitionId }!!
    }
}
