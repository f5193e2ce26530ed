/*
 * Holds one competition's fields as an immutable value that can be parcelled and passed between
 * Android components. It also turns its stored image paths into full asset URLs through
 * Assets.getAssetFullPath.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcelable
import com.landetix.itvandroidsdk.utilities.Assets
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Competition(
    val id: Long,
    val idb: String,
    val type: Type,
    val status: Status,
    val content: String?,
    val displayTitle: String?,
    val buttonText: String?,
    val images: List<MediaImage>,
    val isActive: Boolean,
    val isPromoted: Boolean,
    val capping: Int,
    val price: Long,
    val isOnHold: Boolean,
    val onHoldText: String?,
    val entryRoutes: EntryRoutes,
    val promoText: String,
    val promoDescription: String,
    val sponsors: List<Sponsor>,
    val detailsImage: String,
    val getReadyHeaderText: String,
    val getReadyText: String,
    val theme: CompetitionTheme,
    val dateStop: String
) : Parcelable {

    /**
     * The size defaults to 800 when omitted and is passed unchanged to Assets.
     */
    fun detailsImage(assetsUrl: String, size: Int = 800): String {
        // A blank detailsImage gives "" straight away instead of building a path, so callers can
        // test the result for emptiness.
        return if (detailsImage.isBlank()) "" else Assets.getAssetFullPath(assetsUrl, detailsImage, size)
    }

    fun firstImage(assetsUrl: String, size: Int = 800): String {
        // With no images, an empty source is still passed to Assets, unlike detailsImage.
        val source = images.firstOrNull()?.source ?: ""
        return Assets.getAssetFullPath(assetsUrl, source, size)
    }

    enum class Status {
        NEW,
        ACTIVE,
        SAVED,
        UPCOMING,
        FINISHED,
        ARCHIVED,
        UNKNOWN
    }

    enum class Type {
        PAID,
        BROADCAST,
        FREE,
        BONUS,
        UNKNOWN
    }
}
