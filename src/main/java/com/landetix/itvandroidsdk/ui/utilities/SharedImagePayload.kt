/*
 * Parcelable holder for an image's view ID, URLs, on-screen position and size, so it can travel
 * inside a Bundle.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SharedImagePayload(
    val imageViewId: Int,
    val imageUrl: String,
    val imageDetailsUrl: String,
    val imageTop: Int,
    val imageLeft: Int,
    val imageWidth: Int,
    val imageHeight: Int
) : Parcelable
