/*
 * Decodes CompetitionJson into the Competition domain model for Moshi. Missing optional fields are
 * replaced with fixed defaults, and the type and status strings are mapped to enums. Image and
 * sponsor lists are converted by CompetitionDetailsAdapter. Encoding is not supported.
 */
package com.landetix.itvandroidsdk.data.moshi

import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.CompetitionTheme
import com.landetix.itvandroidsdk.data.model.EntryRoutes
import com.landetix.itvandroidsdk.data.model.json.CompetitionJson
import com.landetix.itvandroidsdk.utilities.extensions.safeValueOf
import com.landetix.itvandroidsdk.utilities.extensions.toItvDateFormat
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Maps a [CompetitionJson] to a [Competition].
 */
class CompetitionAdapter {
    /**
     * Type and status are upper-cased before the safeValueOf lookup, so "live" and "LIVE" map to
     * the same constant, and a null result falls back to UNKNOWN. Missing numbers become
     * sentinels: capping becomes -1 and price becomes -1L. Missing flags become false. The phone,
     * sms and postal objects are read without null checks, so they must be present in the JSON,
     * although their inner fields may be null and then become empty strings. dateStop goes through
     * toItvDateFormat only when present and is otherwise empty. Theme colours default to empty
     * strings.
     */
    @FromJson
    fun fromJson(json: CompetitionJson) = Competition(
        id = json.competitionId,
        idb = json.idb,
        type = safeValueOf<Competition.Type>(json.type.toUpperCase()) ?: Competition.Type.UNKNOWN,
        status = safeValueOf<Competition.Status>(json.status.toUpperCase())
            ?: Competition.Status.UNKNOWN,
        content = json.content.orEmpty(),
        displayTitle = json.displayTitle.orEmpty(),
        buttonText = json.buttonText,
        images = CompetitionDetailsAdapter.fromMediaImageJson(json.images),
        isActive = json.activeOnMobile ?: false,
        isPromoted = json.promotedOnMobile ?: false,
        capping = json.capping ?: -1,
        price = json.price?.toLong() ?: -1L,
        isOnHold = json.onHoldStatus ?: false,
        onHoldText = json.onHoldText,
        entryRoutes = EntryRoutes(
            phoneNumber = json.entryRoutes.phone.number.orEmpty(),
            phoneDescription = json.entryRoutes.phone.description.orEmpty(),
            smsNumber = json.entryRoutes.sms.number.orEmpty(),
            smsText = json.entryRoutes.sms.text.orEmpty(),
            smsDescription = json.entryRoutes.sms.description.orEmpty(),
            postalAddress1 = json.entryRoutes.postal.addressLine1.orEmpty(),
            postalAddress2 = json.entryRoutes.postal.addressLine2.orEmpty()
        ),
        promoText = json.promoText.orEmpty(),
        promoDescription = json.promoDescription.orEmpty(),
        sponsors = CompetitionDetailsAdapter.fromSponsorsJson(json.sponsors),
        detailsImage = json.detailsImage.orEmpty(),
        getReadyHeaderText = json.getreadyHeaderText.orEmpty(),
        getReadyText = json.getreadyText.orEmpty(),
        theme = CompetitionTheme(
            primaryColor = json.themePrimaryColor ?: "",
            secondaryColor = json.themeSecondaryColor ?: ""
        ),
        dateStop = json.dateStop?.toItvDateFormat().orEmpty()
    )

    /**
     * Encoding a Competition through this adapter always throws, so only the JSON-to-model
     * direction can be used.
     */
    @ToJson
    fun toJson(competition: Competition): CompetitionJson {
        throw IllegalStateException("Should not be used")
    }
}
