/*
 * Moshi adapter that decodes BroadcastAnswersResponseJson into BroadcastAnswersResponse and
 * encodes it back, filling in defaults for missing fields and mapping the raw status string to a
 * TransactionStatus.Result value.
 */
package com.landetix.itvandroidsdk.data.moshi

import com.landetix.itvandroidsdk.data.model.BroadcastAnswersResponse
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.json.BroadcastAnswersResponseJson
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Converts the [BroadcastAnswersResponseJson] to the domain model [BroadcastAnswersResponse],
 * allowing us to transform the string status to the enum.
 */
class BroadcastAnswerResponseAdapter {
    /**
     * Missing fields get defaults: a null count becomes 0 and a null transaction id becomes an
     * empty string. The status is matched against each Result's jsonName, and a null or unmatched
     * status gives UNKNOWN. The first constructor argument is always 0L and is not read from the
     * JSON.
     */
    @FromJson
    fun fromJson(json: BroadcastAnswersResponseJson): BroadcastAnswersResponse =
        BroadcastAnswersResponse(
            0L,
            correctAnswersCount = json.correctAnswersCount ?: 0L,
            transactionId = json.transactionId.orEmpty(),
            status = TransactionStatus.Result.values().find { it.jsonName == json.status }
                ?: TransactionStatus.Result.UNKNOWN
        )

    /**
     * Writes the status back as its jsonName, so a status that was decoded as UNKNOWN is written
     * as UNKNOWN's jsonName rather than the original string.
     */
    @ToJson
    fun toJson(value: BroadcastAnswersResponse): BroadcastAnswersResponseJson =
        BroadcastAnswersResponseJson(
            correctAnswersCount = value.correctAnswersCount,
            transactionId = value.transactionId,
            status = value.status.jsonName
        )
}
