/*
 * Holds one competition as parsed from JSON by Moshi. Images, entry routes and sponsors nest as
 * their own JSON model classes, and several properties read a JSON key that differs from their
 * Kotlin name.
 */
package com.landetix.itvandroidsdk.data.model.json

import com.squareup.moshi.Json

/**
 * The key "competition_id" fills the String idb, while competitionId reads the key
 * "competitionId". The "overrideBundle" keys fill promoText and promoDescription, and the
 * annotations on detailsImage and the getready fields only repeat the property name.
 */
class CompetitionJson(
    val id: Long,
    @field:Json(name = "competition_id")
    val idb: String,
    val competitionId: Long,
    val name: String,
    @field:Json(name = "competition_type")
    val type: String,
    val status: String,
    val content: String?,
    val displayTitle: String?,
    val buttonText: String?,
    val images: List<MediaImageJson>,
    val activeOnMobile: Boolean?,
    val promotedOnMobile: Boolean?,
    val capping: Int?,
    val price: Long?,
    val onHoldStatus: Boolean?,
    val onHoldText: String?,
    val entryRoutes: EntryRoutesJson,
    @field:Json(name = "overrideBundle")
    val promoText: String?,
    @field:Json(name = "overrideBundle_Desc")
    val promoDescription: String?,
    val sponsors: List<SponsorJson>?,
    @field:Json(name = "detailsImage")
    val detailsImage: String?,
    @field:Json(name = "getreadyHeaderText")
    val getreadyHeaderText: String?,
    @field:Json(name = "getreadyText")
    val getreadyText: String?,
    @field:Json(name = "theme_primary_color")
    val themePrimaryColor: String?,
    @field:Json(name = "theme_secondary_color")
    val themeSecondaryColor: String?,
    val dateStop: String?
)
