/*
 * Carries a competition and transaction id with filled form fields and sponsor form fields, plus
 * device details.
 */
package com.landetix.itvandroidsdk.data.model.request.entry

import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel

/**
 * Here deviceOs is non-null, unlike in the other entry requests, so callers cannot set it to null.
 */
data class BroadcastSurveyRequest(
    val competitionId: Long,
    val transactionId: String,
    val formBuilder: List<FormFieldPost<*>>,
    val sponsorFormBuilder: List<SponsorFormFieldModel>,
    val deviceId: String,
    val deviceOs: String = "android",
    val deviceType : String = "mobile"
)
