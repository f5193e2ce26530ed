package com.landetix.itvandroidsdk.data.model.json

import com.google.gson.annotations.SerializedName

class CompetitionDetailsJson(
    @SerializedName("id")
    val competitionId: String?,
    @SerializedName("payment_google")
    val paymentGoogle: Boolean?,
    @SerializedName("payment_paypal")
    val paymentPaypal: Boolean?,
    val bundles: List<BundleJson>?,
    @SerializedName("FormBuilder")
    val formBuilder: List<FormFieldJson>?,
    val leadText: String?,
    val quickDrawStatus: Boolean?,
    val applicationStatus: Boolean?,
    val applicationText: String?,
    val questionStatus: Boolean?,
    val questionText: String?,
    val questionAnswer1: String?,
    val questionAnswer2: String?,
    val questionAnswer3: String?,
    val questionAnswer4: String?,
    val questionAnswer5: String?,
    val questionAnswer6: String?,
    val questionAnswer7: String?,
    val questionAnswer8: String?,
    val questionAnswer9: String?,
    val questionAnswer10: String?,
    val congratulationCorrectTitle: String?,
    val congratulationCorrectBody: String?,
    val congratulationCorrectMoreText: String?,
    @SerializedName("congratulationCorrectImage")
    val congratulationCorrectImage: String?,
    val sponsors: List<SponsorJson>?,
    @SerializedName("getreadyText")
    val getreadyText: String?,
    @SerializedName("timeoutText")
    val timeoutText: String?,
    @SerializedName("timeoutText2")
    val timeoutText2: String?,
    @SerializedName("timeoutButtonText")
    val timeoutButtonText: String?,
    @SerializedName("thankyouText")
    val thankyouText: String?,
    @SerializedName("hightrafficText")
    val hightrafficText: String?,
    @SerializedName("questionsMinCorrectAnswers")
    val questionsMinCorrectAnswers: Int?,
    @SerializedName("tryAgainText")
    val tryAgainText: String?,
    @SerializedName("submitScoreEnabled")
    val submitScoreEnabled: Boolean?,
    @SerializedName("submitScoreImage")
    val submitScoreImage: String?,
    @SerializedName("submitScoreTitle")
    val submitScoreTitle: String?,
    @SerializedName("submitScoreDescription")
    val submitScoreDescription: String?,
    @SerializedName("submitScoreAnswersCountEnabled")
    val submitScoreAnswersCountEnabled: Boolean?,
    @SerializedName("noCorrectAnswersErrorTitle")
    val noCorrectAnswersErrorTitle: String?,
    @SerializedName("noCorrectAnswersErrorImage")
    val noCorrectAnswersErrorImage: String?,
    @SerializedName("noCorrectAnswersErrorButtonText")
    val noCorrectAnswersErrorButtonText: String?,
    @SerializedName("theme_primary_color")
    val themePrimaryColor: String?,
    @SerializedName("theme_secondary_color")
    val themeSecondaryColor: String?,
    val timer: Long?,
    val policyOverview: String?,
    val policyFull: String?,
    val tcOverview: String?,
    val tcFull: String?,
    @SerializedName("showOptInMessage")
    val isOptInWidgetVisible: Boolean?,
    val dateStop: String?
)
