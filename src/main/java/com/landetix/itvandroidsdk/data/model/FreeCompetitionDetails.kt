/*
 * Holds the text and flags that describe a free competition, along with its question and
 * congratulations messages.
 */
package com.landetix.itvandroidsdk.data.model

data class FreeCompetitionDetails(
    val leadText: String,
    val quickDrawStatus: Boolean,
    val applicationStatus: Boolean,
    val applicationText: String,
    val question: CompetitionQuestion,
    val congratulationsTitle: String,
    val congratulationsBody: String,
    val congratulationsMoreTitle: String
) {
    companion object {
        /**
         * A blank default: every string is empty, both status flags are false, and the question is
         * built from false, an empty string and an empty list.
         */
        val EMPTY = FreeCompetitionDetails(
            leadText = "",
            quickDrawStatus = false,
            applicationStatus = false,
            applicationText = "",
            question = CompetitionQuestion(false, "", emptyList()),
            congratulationsTitle = "",
            congratulationsBody = "",
            congratulationsMoreTitle = ""
        )
    }
}
