/*
 * Holds a broadcast competition's theme colours, timer value, texts and per-screen settings as an
 * immutable value that can be passed through an Android Parcel. The outer class bundles four
 * nested groups, and @Parcelize generates the parcel writing and reading for each, so the whole
 * tree is flattened and rebuilt together.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The generated parcel code writes the constructor properties in declaration order, so the writing
 * and reading sides must use the same class definition.
 */
@Parcelize
data class BroadcastCompetitionDetails(
    val themePrimaryColor: String,
    val themeSecondaryColor: String,
    val timer: Long,
    val getReadyText: String,
    val thankYouText: String,
    val highTrafficText: String,
    val questionsMinCorrectAnswers: Int,
    val tryAgainText: String,
    val policyOverview: String,
    val policyFull: String,
    val tcOverview: String,
    val tcFull: String,
    val timeoutDetails: Timeout,
    val submitScoreDetails: SubmitScore,
    val noCorrectScoreDetails: NoCorrectScore,
    val congratulationDetails: Congratulation
) : Parcelable {
    /**
     * Each nested group must itself be Parcelable, because the outer class's generated parcel code
     * writes these properties as Parcelable values.
     */
    @Parcelize
    data class Timeout(
        val timeoutText: String,
        val timeoutText2: String,
        val timeoutButtonText: String
    ) : Parcelable

    @Parcelize
    data class SubmitScore(
        val submitScoreEnabled: Boolean,
        val submitScoreImage: String,
        val submitScoreTitle: String,
        val submitScoreDescription: String,
        val submitScoreAnswersCountEnabled: Boolean
    ) : Parcelable

    @Parcelize
    data class NoCorrectScore(
        val noCorrectAnswersErrorTitle: String,
        val noCorrectAnswersErrorTryAgain: String,
        val noCorrectAnswersErrorImage: String,
        val noCorrectAnswersErrorButtonText: String
    ) : Parcelable

    @Parcelize
    data class Congratulation(
        val congratulationsTitle: String,
        val congratulationsBody: String,
        val congratulationsMoreTitle: String,
        val congratulationsCorrectImage: String
    ) : Parcelable
}
