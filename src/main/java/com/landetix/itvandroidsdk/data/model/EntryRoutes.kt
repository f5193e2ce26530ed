/*
 * Parcelable phone, SMS and postal entry details, whose computed flags say which entry routes can
 * be offered.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EntryRoutes(
    val phoneNumber: String,
    val phoneDescription: String,
    val smsNumber: String,
    val smsText: String,
    val smsDescription: String,
    val postalAddress1: String,
    val postalAddress2: String
) : Parcelable {
    val isPhoneAvailable get() = phoneNumber.isNotBlank()
    /**
     * SMS needs both a non-blank number and non-blank message text.
     */
    val isSmsAvailable get() = smsNumber.isNotBlank() && smsText.isNotBlank()
    val isPostalAvailable get() = postalAddress1.isNotBlank()
}
