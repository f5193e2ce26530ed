package com.landetix.itvandroidsdk.data.model.json

/**
 * Every field is nullable, so a config payload that omits any key still maps to this class, and
 * each caller must handle null text. tokensAwarding is typed Any? and so accepts whatever JSON
 * shape arrives; readers must check its runtime type before using it.
 */
data class RemoteConfigJson(
    val pathStaticAssets: String?,
    val pathWebsite: String?,

    val mobileTitle: String?,
    val mobileSubTitle: String?,
    val mobileOtherCompetitionsTitle: String?,
    val tokensAwarding: Any?,

    /* Optin screen text items */

    val optinPrivacyNotice: String?,
    val optinTermsAndConditions: String?,

    val optinBodyText1: String?,
    val optinBodyText2: String?,
    val optinPlaceholderText1: String?,
    val optinPlaceholderText2: String?,
    val optinPlaceholderText3: String?,

    /* Navigation buttons */
    val optinNavButtonDecideLater: String?,
    val optinNavButtonInterested: String?,
    val optinNavButtonLeaveOptedOut: String?,
    val optinNavButtonNotInterested: String?,

    /* Form screen - Opted in */
    val optinScreenFormOptedInHeader1: String?,
    val optinScreenFormOptedInHeader2: String?,

    /* Form screen - Not opted in */
    val optinScreenFormNotOptedInHeader1: String?,
    val optinScreenFormNotOptedInHeader2: String?,

    /* Form screen - Common information */
    val optinScreenFormInfo: String?,
    val optinScreenFormSwitchLabel: String?,

    /* Sorry to see you go modal */
    val optinSorryToSeeYouModalTitle: String?,
    val optinSorryToSeeYouModalMessage: String?,

    /* Confirmation screen text */
    val optinConfirmationScreenTitle: String?,
    val optinConfirmationScreenSubTitle: String?
)
