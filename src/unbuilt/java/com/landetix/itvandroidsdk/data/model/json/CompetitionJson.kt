package com.landetix.itvandroidsdk.data.model.json

import com.google.gson.annotations.SerializedName

/**
 * idb reads the string key "competition_id", while competitionId reads the separate key
 * "competitionId". The two are different values, so they must not be merged. promoText and
 * promoDescription come from the "overrideBundle" keys. The non-null images and entryRoutes can
 * still be null when the key is missing.
 */
class CompetitionJson(
    val id: Long,
    @SerializedName("competition_id")
    val idb: String,
    val competitionId: Long,
    val name: String,
    @SerializedName("competition_type")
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
    @SerializedName("overrideBundle")
    val promoText: String?,
    @SerializedName("overrideBundle_Desc")
    val promoDescription: String?,
    val sponsors: List<SponsorJson>?,
    @SerializedName("detailsImage")
    val detailsImage: String?,
    @SerializedName("getreadyHeaderText")
    val getreadyHeaderText: String?,
    @SerializedName("getreadyText")
    val getreadyText: String?,
    @SerializedName("theme_primary_color")
    val themePrimaryColor: String?,
    @SerializedName("theme_secondary_color")
    val themeSecondaryColor: String?,
    val dateStop: String?
)
