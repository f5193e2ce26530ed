/*
 * Parcelable ticket count and publish date; EMPTY holds zero tickets and a dash date.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DrawTicket(
    val ticketsCount: Int,
    val publishDate: String
) : Parcelable {
    companion object {
        val EMPTY = DrawTicket(0, "-")
    }
}
