/*
 * Carries the score-submission form fields and sponsors as one Parcelable value, and reports
 * whether any of them is active.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore

import android.os.Parcelable
import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.data.model.Sponsor
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubmitScoreForms(
    val formBuilder: List<FormField> = emptyList(),
    val sponsors: List<Sponsor> = emptyList(),
) : Parcelable {

    /**
     * True when any field is enabled or any sponsor has opted in. With both lists empty, which is
     * the default, it returns false.
     */
    fun hasAnyActiveField(): Boolean {
        return formBuilder.any { it.isEnabled } || sponsors.any { it.sponsorshipOptIn }
    }
}
