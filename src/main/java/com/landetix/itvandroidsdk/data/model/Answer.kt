/*
 * Immutable value pairing a numeric answer id with its text.
 */
package com.landetix.itvandroidsdk.data.model

data class Answer(
    val answerId: Long,
    val answerText: String
)
