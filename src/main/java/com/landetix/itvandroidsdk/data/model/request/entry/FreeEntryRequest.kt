/*
 * Gathers a free competition entry: phone number, optional answer and application, terms flag,
 * form fields, sponsor ids and sponsor form fields, plus device details.
 */
package com.landetix.itvandroidsdk.data.model.request.entry

import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel

/**
 * Callers may omit only answer, application and the two device defaults; every other field, lists
 * included, must be passed even when empty.
 */
data class FreeEntryRequest(
    val competitionId: Long,
    val phoneNumber: String,
    val answer: String? = null,
    val application: String? = null,
    val tcFull: Boolean,
    val formBuilder: List<FormFieldPost<*>>,
    val sponsorsIds: List<Long>,
    val sponsorFormBuilder: List<SponsorFormFieldModel>,
    val deviceId: String,
    val deviceType : String = "mobile",
    val deviceOs : String? = "android"
)
