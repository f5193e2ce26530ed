/*
 * Declares the competition endpoints: reading active competitions and remote config, and posting
 * free entries and broadcast entries, answers and surveys. The three GET reads send no
 * Authorization header, while every POST requires one. postFreeEntry and postBroadcastSurvey take
 * a raw RequestBody, so the caller builds the JSON and its media type. Broadcast entries and
 * answers are typed objects that Retrofit's configured converter serialises.
 */
package com.landetix.itvandroidsdk.cloud.service

import com.landetix.itvandroidsdk.data.model.BroadcastAnswersResponse
import com.landetix.itvandroidsdk.data.model.BroadcastEntryResponse
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.CompetitionsResponse
import com.landetix.itvandroidsdk.data.model.RemoteConfig
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.request.BroadcastAnswersRequest
import com.landetix.itvandroidsdk.data.model.request.entry.BroadcastEntryRequest

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface CompetitionsService {
    /**
     * The Long id is written into the path in decimal, for example 42 gives details/42.
     */
    @GET("api/api/mobile-competitions/details/{id}")
    fun fetchActiveCompetitionById(@Path("id") id: Long): Deferred<CompetitionDetails>

    /**
     * The app id is written into the path after the android segment.
     */
    @GET("api/api/mobile-competitions/android/{app_id}")
    fun fetchActiveCompetitions(@Path("app_id") id: String): Deferred<CompetitionsResponse>

    @GET("api/api/mobile-competitions/config")
    fun fetchRemoteConfig(): Deferred<RemoteConfig>

    /**
     * The body is sent unchanged, so its content type is whatever the caller set when creating it.
     */
    @POST("api/free/enter")
    fun postFreeEntry(
        @Header("Authorization") authorization: String,
        @Body freeEntryRequest: RequestBody
    ): Deferred<TransactionStatus>


    @POST("api/broadcast/enter")
    fun postBroadcastEntry(
        @Header("Authorization") authorization: String,
        @Body request: BroadcastEntryRequest
    ): Deferred<BroadcastEntryResponse>

    @POST("api/broadcast/answer")
    fun postBroadcastAnswers(
        @Header("Authorization") authorization: String,
        @Body request: BroadcastAnswersRequest
    ): Deferred<BroadcastAnswersResponse>

    /**
     * A survey reply comes back as a TransactionStatus, the same type as free and paid entries.
     */
    @POST("api/broadcast/survey")
    fun postBroadcastSurvey(
        @Header("Authorization") authorization: String,
        @Body request: RequestBody
    ): Deferred<TransactionStatus>
}
