package com.landetix.itvandroidsdk.data.model.json

/**
 * Every field is nullable because Moshi leaves any key missing from the response as null.
 */
data class BroadcastAnswersResponseJson(
    val correctAnswersCount: Long?,
    val transactionId: String?,
    val status: String?
)
