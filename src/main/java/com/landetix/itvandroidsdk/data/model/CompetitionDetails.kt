/*
 * Holds one competition's details, from payment options and bundles to form fields, question,
 * sponsors and terms text.
 */
package com.landetix.itvandroidsdk.data.model

data class CompetitionDetails (
    val id: Long,
    val leadText: String,
    val paymentGoogle: Boolean,
    val paymentPaypal: Boolean,
    val bundles: List<PaymentBundle> = emptyList(),
    val formBuilder: List<FormField> = emptyList(),
    val formQuestion: CompetitionQuestion,
    val sponsors: List<Sponsor> = emptyList(),
    val freeCompetitionDetails: FreeCompetitionDetails,
    val broadcastCompetitionDetails: BroadcastCompetitionDetails,
    val tcOverview: String,
    val isOptInWidgetVisible: Boolean,
    val dateStop: String
) {
    /**
     * True when any form field is enabled or the question's status flag is set; an empty form list
     * with the flag off gives false.
     */
    fun hasFormOrQuestion(): Boolean =
        formBuilder.any { it.isEnabled} || formQuestion.questionStatus
}
