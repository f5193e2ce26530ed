/*
 * Holds two colour strings in a parcelable, with helpers that parse each one into an Android
 * colour int.
 */
package com.landetix.itvandroidsdk.data.model

import android.graphics.Color
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CompetitionTheme (
        val primaryColor: String,
        val secondaryColor: String
    ) : Parcelable {

    /**
     * Any parse failure gives null rather than an exception; secondaryAsInt behaves the same.
     */
    fun primaryAsInt(): Int? = try {
        Color.parseColor(primaryColor)
    } catch (e: Exception) {
        null
    }

    fun secondaryAsInt(): Int? = try {
        Color.parseColor(secondaryColor)
    } catch (e: Exception) {
        null
    }
}
