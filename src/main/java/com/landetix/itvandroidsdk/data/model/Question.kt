/*
 * Pairs a question's id and text with its answers, empty unless given.
 */
package com.landetix.itvandroidsdk.data.model

data class Question(
    val questionId: Long,
    val questionText: String,
    val answers: List<Answer> = emptyList()
)
