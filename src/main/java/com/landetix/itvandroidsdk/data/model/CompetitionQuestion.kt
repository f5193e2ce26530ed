/*
 * Holds a competition question: an on/off status, its text and its answers.
 */
package com.landetix.itvandroidsdk.data.model

data class CompetitionQuestion(
    val questionStatus: Boolean,
    val questionText: String,
    val questionAnswers: List<String> = emptyList()
)
