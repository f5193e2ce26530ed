/*
 * Converts the server's remote-configuration JSON model into the app's RemoteConfig and replaces
 * every missing value with a fallback, so these fields are never null in the domain object. Moshi
 * calls fromJson with the parsed RemoteConfigJson. The opt-in screen texts are grouped into a
 * nested OptInConfig. Only reading is supported, because toJson throws.
 */
package com.landetix.itvandroidsdk.data.moshi

import com.landetix.itvandroidsdk.data.model.OptInConfig
import com.landetix.itvandroidsdk.data.model.RemoteConfig
import com.landetix.itvandroidsdk.data.model.json.RemoteConfigJson
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class RemoteConfigAdapter {
    @FromJson
    fun fromJson(json: RemoteConfigJson): RemoteConfig {

        // Most absent strings become empty, but a missing other-competitions title gets a fixed
        // English fallback. The tokens flag is read by turning the raw value into a string and
        // then into a boolean. "true" in any letter case gives true. Null, "yes" or a number 1 all
        // give false.
        return RemoteConfig(
            // Server paths
            pathStaticAssets = json.pathStaticAssets ?: "",
            pathWebsite = json.pathWebsite ?: "",

            // Mobile values
            mobileTitle = json.mobileTitle ?: "",
            mobileSubTitle = json.mobileSubTitle ?: "",
            mobileOtherCompetitionsTitle = json.mobileOtherCompetitionsTitle ?: "Check out our other competitions!",

            isAwardingTokens = json.tokensAwarding?.toString()?.toBoolean() ?: false,

            // opt in config values
            optInConfig = OptInConfig(
                optinPrivacyNotice = json.optinPrivacyNotice ?: "",
                optinTermsAndConditions = json.optinTermsAndConditions ?: "",
                optinBodyText1 = json.optinBodyText1 ?: "",
                optinBodyText2 = json.optinBodyText2 ?: "",
                optinPlaceholderText1 = json.optinPlaceholderText1 ?: "",
                optinPlaceholderText2 = json.optinPlaceholderText2 ?: "",
                optinPlaceholderText3 = json.optinPlaceholderText3 ?: "",
                optinNavButtonDecideLater = json.optinNavButtonDecideLater ?: "",
                optinNavButtonInterested = json.optinNavButtonInterested ?: "",
                optinNavButtonLeaveOptedOut = json.optinNavButtonLeaveOptedOut ?: "",
                optinNavButtonNotInterested = json.optinNavButtonNotInterested ?: "",
                optinScreenFormOptedInHeader1 = json.optinScreenFormOptedInHeader1 ?: "",
                optinScreenFormOptedInHeader2 = json.optinScreenFormOptedInHeader2 ?: "",
                optinScreenFormNotOptedInHeader1 = json.optinScreenFormNotOptedInHeader1 ?: "",
                optinScreenFormNotOptedInHeader2 = json.optinScreenFormNotOptedInHeader2 ?: "",
                optinScreenFormInfo = json.optinScreenFormInfo ?: "",
                optinScreenFormSwitchLabel = json.optinScreenFormSwitchLabel ?: "",
                optinSorryToSeeYouModalTitle = json.optinSorryToSeeYouModalTitle ?: "",
                optinSorryToSeeYouModalMessage = json.optinSorryToSeeYouModalMessage ?: "",
                optinConfirmationScreenTitle = json.optinConfirmationScreenTitle ?: "",
                optinConfirmationScreenSubTitle = json.optinConfirmationScreenSubTitle ?: ""
            )

        )
    }

    @ToJson
    fun toJson(value: RemoteConfig): RemoteConfigJson {
        // Serializing a RemoteConfig always fails with IllegalStateException, so this adapter can
        // only be used for reading.
        throw IllegalStateException("Unused")
    }

}
