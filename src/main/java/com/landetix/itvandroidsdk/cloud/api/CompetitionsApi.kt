/*
 * Declares the suspending calls that fetch competitions and remote configuration and that submit
 * entries. Broadcast entries take three calls: one to create the entry, then a survey and an
 * answers call, each carrying a transaction id. Free entries are submitted in a single call. All
 * submissions take an auth token.
 */
package com.landetix.itvandroidsdk.cloud.api

import com.landetix.itvandroidsdk.data.model.Answer
import com.landetix.itvandroidsdk.data.model.BroadcastAnswersResponse
import com.landetix.itvandroidsdk.data.model.BroadcastEntryResponse
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.data.model.Question
import com.landetix.itvandroidsdk.data.model.RemoteConfig
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel

interface CompetitionsApi {
    suspend fun fetchActiveCompetitionById(competitionId: Long): CompetitionDetails

    suspend fun fetchActiveCompetitions(): List<Competition>

    suspend fun fetchRemoteConfig(): RemoteConfig

    /**
     * The only broadcast call that takes no transaction id; it returns a BroadcastEntryResponse.
     */
    suspend fun postBroadcastEntry(
        competitionId: Long,
        deviceId: String,
        authToken: String
    ): BroadcastEntryResponse


    /**
     * Sends the filled form fields and sponsor form answers for a broadcast entry already
     * identified by transactionId, and returns the resulting TransactionStatus.
     */
    suspend fun postBroadcastSurvey(
        competitionId: Long,
        transactionId: String,
        authToken: String,
        deviceId: String,
        form: List<FormFieldPost<*>>,
        sponsorsForm: List<SponsorFormFieldModel>
    ): TransactionStatus

    suspend fun postBroadcastAnswers(
        competitionId: Long,
        transactionId: String,
        answers: Map<Question, Answer>,
        authToken: String
    ): BroadcastAnswersResponse

    /**
     * The answer and application arguments default to null, so callers can leave them out.
     * sponsors holds ids, while sponsorsForm holds the sponsor form field models.
     */
    suspend fun postFreeEntry(
        competitionId: Long,
        authToken: String,
        phoneNumber: String,
        tcFull: Boolean,
        answer: String? = null,
        application: String? = null,
        sponsors: List<Long>,
        sponsorsForm: List<SponsorFormFieldModel>,
        form: List<FormFieldPost<*>>,
        deviceId: String
    ): TransactionStatus
}
