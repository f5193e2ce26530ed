/*
 * Describes one image by id and source, with optional title, alt, description and type; @Parcelize
 * generates its Parcelable implementation.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MediaImage(val id: Long,
                      val source : String,
                      val title : String?,
                      val alt : String?,
                      val description : String?,
                      val type : String?) : Parcelable
