/*
 * Sponsor record with its images, opt-in flag, opt-in text and form field types, made Parcelable
 * so Android screens can pass it in Bundles or Intents.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcelable
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFieldType
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Sponsor(
    val id: Long,
    val title: String,
    val link: String,
    val content: String,
    val order: Int,
    val images: List<MediaImage>,
    val sponsorshipOptIn: Boolean,
    val sponsorshipText: String,
    val fieldTypes: List<SponsorFieldType>
) : Parcelable
