/*
 * Groups a list of answers for one competition under a single transaction id.
 */
package com.landetix.itvandroidsdk.data.model.request

data class BroadcastAnswersRequest(
        val transactionId: String,
        val competitionId: Long,
        val answers: List<AnswerRequest>
)
