/*
 * Pairs one question id with one chosen answer id, and both ids are required.
 */
package com.landetix.itvandroidsdk.data.model.request

data class AnswerRequest(
        val questionId: Long,
        val answerId: Long
)
