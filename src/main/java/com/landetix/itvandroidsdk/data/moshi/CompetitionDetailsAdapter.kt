/*
 * Turns the flat CompetitionDetailsJson that Moshi parses into the nested CompetitionDetails
 * model. In fromJson, missing text fields become empty strings, missing flags become false, and
 * missing numbers become -1. fromJson builds one question object and one free-details object
 * first. It then builds the broadcast details from the same JSON, so several output fields read
 * the same source field. The companion helpers convert the nested lists (bundles, form fields,
 * sponsors and their images), and each returns an empty list when the JSON list is null.
 */
package com.landetix.itvandroidsdk.data.moshi

import com.landetix.itvandroidsdk.data.model.BroadcastCompetitionDetails
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.CompetitionQuestion
import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.data.model.FormFieldType
import com.landetix.itvandroidsdk.data.model.FreeCompetitionDetails
import com.landetix.itvandroidsdk.data.model.MediaImage
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.data.model.Sponsor
import com.landetix.itvandroidsdk.data.model.json.BundleJson
import com.landetix.itvandroidsdk.data.model.json.CompetitionDetailsJson
import com.landetix.itvandroidsdk.data.model.json.FormFieldJson
import com.landetix.itvandroidsdk.data.model.json.MediaImageJson
import com.landetix.itvandroidsdk.data.model.json.SponsorJson
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFieldType
import com.landetix.itvandroidsdk.utilities.extensions.toItvDateFormat
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Once an instance is added to a Moshi builder, its annotated methods are used whenever
 * CompetitionDetails is read from or written as JSON.
 */
internal class CompetitionDetailsAdapter {

    @FromJson
    fun fromJson(json: CompetitionDetailsJson): CompetitionDetails {
        // One question instance is shared by the competition and its free details
        val question = CompetitionQuestion(
            questionStatus = json.questionStatus ?: false,
            questionText = json.questionText ?: "",
            questionAnswers = createAnswersList(json)
        )
        // Read once so the top-level details and the free details carry the same lead text.
        val leadText = json.leadText ?: ""
        // The three congratulation texts set here are mapped again into the broadcast
        // congratulationDetails below, which also adds the image.
        val freeCompetitionDetails = with(json) {
            FreeCompetitionDetails(
                leadText = leadText,
                quickDrawStatus = quickDrawStatus ?: false,
                applicationStatus = applicationStatus ?: false,
                applicationText = applicationText ?: "",
                question = question,
                congratulationsTitle = congratulationCorrectTitle ?: "",
                congratulationsBody = congratulationCorrectBody ?: "",
                congratulationsMoreTitle = congratulationCorrectMoreText ?: ""
            )
        }
        return with(json) {
            // A missing competitionId gives id -1L, and a missing dateStop gives an empty string
            // instead of a formatted date. noCorrectAnswersErrorTryAgain is filled from
            // tryAgainText, the same source as the broadcast tryAgainText field, so the two always
            // hold the same text.
            CompetitionDetails(
                id = competitionId?.toLong() ?: -1L,
                leadText = leadText,
                paymentGoogle = paymentGoogle ?: false,
                paymentPaypal = paymentPaypal ?: false,
                bundles = fromBundlesJson(bundles),
                formBuilder = fromFormBuilderJson(formBuilder),
                formQuestion = question,
                sponsors = fromSponsorsJson(json.sponsors),
                freeCompetitionDetails = freeCompetitionDetails,
                broadcastCompetitionDetails = BroadcastCompetitionDetails(
                    themePrimaryColor = themePrimaryColor ?: "",
                    themeSecondaryColor = themeSecondaryColor ?: "",
                    timer = timer ?: -1,
                    getReadyText = getreadyText ?: "",
                    thankYouText = thankyouText ?: "",
                    highTrafficText = hightrafficText ?: "",
                    questionsMinCorrectAnswers = questionsMinCorrectAnswers ?: -1,
                    tryAgainText = tryAgainText ?: "",
                    policyOverview = policyOverview ?: "",
                    policyFull = policyFull ?: "",
                    tcOverview = tcOverview ?: "",
                    tcFull = tcFull ?: "",
                    timeoutDetails = BroadcastCompetitionDetails.Timeout(
                        timeoutText = timeoutText ?: "",
                        timeoutText2 = timeoutText2 ?: "",
                        timeoutButtonText = timeoutButtonText ?: ""
                    ),
                    submitScoreDetails = BroadcastCompetitionDetails.SubmitScore(
                        submitScoreEnabled = submitScoreEnabled ?: false,
                        submitScoreImage = submitScoreImage ?: "",
                        submitScoreTitle = submitScoreTitle ?: "",
                        submitScoreDescription = submitScoreDescription ?: "",
                        submitScoreAnswersCountEnabled = submitScoreAnswersCountEnabled ?: false
                    ),
                    noCorrectScoreDetails = BroadcastCompetitionDetails.NoCorrectScore(
                        noCorrectAnswersErrorTitle = noCorrectAnswersErrorTitle ?: "",
                        noCorrectAnswersErrorTryAgain = tryAgainText ?: "",
                        noCorrectAnswersErrorImage = noCorrectAnswersErrorImage ?: "",
                        noCorrectAnswersErrorButtonText = noCorrectAnswersErrorButtonText ?: ""
                    ),
                    congratulationDetails = BroadcastCompetitionDetails.Congratulation(
                        congratulationsTitle = congratulationCorrectTitle ?: "",
                        congratulationsBody = congratulationCorrectBody ?: "",
                        congratulationsMoreTitle = congratulationCorrectMoreText ?: "",
                        congratulationsCorrectImage = congratulationCorrectImage ?: ""
                    )
                ),
                tcOverview = tcOverview ?: "",
                isOptInWidgetVisible = isOptInWidgetVisible ?: false,
                dateStop = dateStop?.toItvDateFormat() ?: ""
            )
        }
    }

    @ToJson
    fun toJson(
        competition: CompetitionDetails
    ): CompetitionDetailsJson {
        // Writing is not supported, and any attempt to serialize a CompetitionDetails with this
        // adapter throws.
        throw IllegalStateException("Should not be used")
    }

    companion object {

        /**
         * Answers are kept in slot order 1 to 10, and null slots are dropped, not kept as gaps.
         * For example, answer1 "A", answer2 null and answer3 "C" give ["A", "C"], so "C" ends up
         * at index 1. The result holds at most ten entries and is empty when every slot is null.
         */
        fun createAnswersList(json: CompetitionDetailsJson): List<String> {
            val answers = mutableListOf<String>()
            json.questionAnswer1?.let { answers.add(it) }
            json.questionAnswer2?.let { answers.add(it) }
            json.questionAnswer3?.let { answers.add(it) }
            json.questionAnswer4?.let { answers.add(it) }
            json.questionAnswer5?.let { answers.add(it) }
            json.questionAnswer6?.let { answers.add(it) }
            json.questionAnswer7?.let { answers.add(it) }
            json.questionAnswer8?.let { answers.add(it) }
            json.questionAnswer9?.let { answers.add(it) }
            json.questionAnswer10?.let { answers.add(it) }
            return answers
        }

        /**
         * Each bundle field is copied unchanged with no defaults, and bestValueStatus becomes
         * isBestValue.
         */
        fun fromBundlesJson(bundles: List<BundleJson>?): List<PaymentBundle> {
            return bundles?.map {
                PaymentBundle(
                    id = it.id,
                    versionId = it.versionId,
                    text = it.text,
                    paid = it.paid,
                    free = it.free,
                    tokens = it.tokens,
                    cost = it.cost,
                    isBestValue = it.bestValueStatus
                )
            } ?: emptyList()
        }

        /**
         * Missing ids and orders become -1, and a missing type reaches FormFieldType.fromJsonName
         * as an empty string. Options come from splitting the optional string on commas with no
         * trimming, so "a,b" gives ["a", "b"] and "a, b" gives ["a", " b"].
         */
        fun fromFormBuilderJson(formFields: List<FormFieldJson>?): List<FormField> {
            return formFields?.map {
                FormField(
                    id = it.id ?: -1L,
                    description = it.description ?: "",
                    descriptionLong = it.long ?: "",
                    order = it.order ?: -1,
                    isRequired = it.isRequired ?: false,
                    isEnabled = it.status ?: false,
                    options = it.optional?.split(",") ?: emptyList(),
                    type = FormFieldType.fromJsonName(it.type ?: "")
                )
            } ?: emptyList()
        }

        /**
         * Only id and source get defaults (-1L and an empty string). Title, alt, description and
         * type pass through as they are, including null.
         */
        fun fromMediaImageJson(mediaImages: List<MediaImageJson>?): List<MediaImage> {
            return mediaImages?.map {
                MediaImage(
                    id = it.id ?: -1L,
                    source = it.source ?: "",
                    title = it.title,
                    alt = it.alt,
                    description = it.description,
                    type = it.type
                )
            } ?: emptyList()
        }

        /**
         * Each sponsor's images are converted through fromMediaImageJson, and id and order are
         * copied without defaults.
         */
        fun fromSponsorsJson(sponsors: List<SponsorJson>?): List<Sponsor> {
            return sponsors?.map { sponsorJson ->
                val optionalFields = mutableListOf<SponsorFieldType>()
                // Each customer flag is compared with true, so null and false both leave the field
                // out. Field types are added in this fixed order whatever the JSON order is. For
                // example, title and email_status set to true give [TITLE, EMAIL].
                if (sponsorJson.customer_title == true) {
                    optionalFields.add(SponsorFieldType.TITLE)
                }
                if (sponsorJson.customer_firstname == true) {
                    optionalFields.add(SponsorFieldType.FIRST_NAME)
                }
                if (sponsorJson.customer_surname == true) {
                    optionalFields.add(SponsorFieldType.SURNAME)
                }
                if (sponsorJson.customer_address == true) {
                    optionalFields.add(SponsorFieldType.ADDRESS)
                }
                if (sponsorJson.customer_postcode == true) {
                    optionalFields.add(SponsorFieldType.POSTCODE)
                }
                if (sponsorJson.customer_hometown == true) {
                    optionalFields.add(SponsorFieldType.HOMETOWN)
                }
                if (sponsorJson.customer_email_status == true) {
                    optionalFields.add(SponsorFieldType.EMAIL)
                }

                Sponsor(
                    id = sponsorJson.id,
                    title = sponsorJson.title ?: "",
                    link = sponsorJson.link ?: "",
                    content = sponsorJson.content ?: "",
                    order = sponsorJson.order,
                    images = fromMediaImageJson(sponsorJson.mediaImage),
                    sponsorshipOptIn = sponsorJson.sponsorship_opt_in ?: false,
                    sponsorshipText = sponsorJson.sponsorship_text ?: "",
                    fieldTypes = optionalFields
                )

            } ?: emptyList()
        }
    }
}
