/*
 * Implements CompetitionsApi on top of CompetitionsService. Each call builds a request object,
 * turns the token into a Bearer header with authHeader, and awaits the service's result. Broadcast
 * entries and answers are passed to the service as request objects. Survey and free-entry requests
 * are first turned into JSON by a converter and sent as a raw OkHttp RequestBody.
 */
package com.landetix.itvandroidsdk.cloud.api.impl

import com.landetix.itvandroidsdk.cloud.api.BaseApi
import com.landetix.itvandroidsdk.cloud.api.CompetitionsApi
import com.landetix.itvandroidsdk.cloud.service.CompetitionsService
import com.landetix.itvandroidsdk.data.converters.BroadcastRequestConverter
import com.landetix.itvandroidsdk.data.converters.FreeRequestConverter
import com.landetix.itvandroidsdk.data.model.Answer
import com.landetix.itvandroidsdk.data.model.BroadcastAnswersResponse
import com.landetix.itvandroidsdk.data.model.BroadcastEntryResponse
import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.data.model.Question
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.request.AnswerRequest
import com.landetix.itvandroidsdk.data.model.request.BroadcastAnswersRequest
import com.landetix.itvandroidsdk.data.model.request.entry.BroadcastEntryRequest
import com.landetix.itvandroidsdk.data.model.request.entry.BroadcastSurveyRequest
import com.landetix.itvandroidsdk.data.model.request.entry.FreeEntryRequest
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel
import okhttp3.MediaType
import okhttp3.RequestBody

class CompetitionsApiImpl(val service: CompetitionsService) : BaseApi(), CompetitionsApi {
    /**
     * Lazy, so each converter is created on its first use and then reused for every later call on
     * this instance.
     */
    private val freeEntryConverter by lazy { FreeRequestConverter() }
    private val broadcastEntryConverter by lazy { BroadcastRequestConverter() }

    override suspend fun fetchActiveCompetitionById(competitionId: Long) =
        service.fetchActiveCompetitionById(competitionId).await()

    /**
     * Always passes the fixed "tm" argument, then returns only the competitions list from the
     * awaited response.
     */
    override suspend fun fetchActiveCompetitions() =
        service.fetchActiveCompetitions("tm").await().competitions

    override suspend fun fetchRemoteConfig() = service.fetchRemoteConfig().await()

    override suspend fun postBroadcastAnswers(
        competitionId: Long,
        transactionId: String,
        answers: Map<Question, Answer>,
        authToken: String
    ): BroadcastAnswersResponse {
        // Turns each map entry into one AnswerRequest made of the question's questionId and the
        // answer's answerId, in the map's iteration order. For example, 3 entries give a list of
        // 3, and an empty map still sends an empty list. The ArrayList is presized to the entry
        // count.
        val answersRequest =
            answers.mapTo(ArrayList(answers.size)) { AnswerRequest(it.key.questionId, it.value.answerId) }
        val request = BroadcastAnswersRequest(transactionId, competitionId, answersRequest)
        return service.postBroadcastAnswers(authHeader(authToken), request).await()
    }

    override suspend fun postBroadcastEntry(
        competitionId: Long,
        deviceId: String,
        authToken: String
    ): BroadcastEntryResponse {
        val request = BroadcastEntryRequest(competitionId, deviceId)
        return service.postBroadcastEntry(authHeader(authToken), request).await()
    }


    override suspend fun postBroadcastSurvey(
        competitionId: Long,
        transactionId: String,
        authToken: String,
        deviceId: String,
        form: List<FormFieldPost<*>>,
        sponsorsForm: List<SponsorFormFieldModel>
    ): TransactionStatus {
        // Packs the survey and sponsor forms together with the device id. The converter then turns
        // this object into JSON rather than letting the service serialize it.
        val request =
            BroadcastSurveyRequest(competitionId, transactionId, form, sponsorsForm, deviceId)
        val json = broadcastEntryConverter.toJson(request).toString()
        // OkHttp encodes the JSON string as UTF-8 and sets it as the body's content type, so the
        // service receives the exact text the converter produced.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return service.postBroadcastSurvey(authHeader(authToken), body).await()
    }


    override suspend fun postFreeEntry(
        competitionId: Long,
        authToken: String,
        phoneNumber: String,
        tcFull: Boolean,
        answer: String?,
        application: String?,
        sponsors: List<Long>,
        sponsorsForm: List<SponsorFormFieldModel>,
        form: List<FormFieldPost<*>>,
        deviceId: String
    ): TransactionStatus {
        // Arguments are positional and in a different order from this method's parameters: tcFull
        // comes after application, and form comes before sponsors. Any reordering must match
        // FreeEntryRequest's constructor, or values of the same type could swap silently.
        val request = FreeEntryRequest(
            competitionId, phoneNumber,
            answer, application, tcFull, form, sponsors, sponsorsForm, deviceId
        )
        // Uses the free-entry converter instead of the broadcast one; both follow the same
        // toJson-then-RequestBody path before the authorized post.
        val json = freeEntryConverter.toJson(request).toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return service.postFreeEntry(authHeader(authToken), body).await()
    }
}
