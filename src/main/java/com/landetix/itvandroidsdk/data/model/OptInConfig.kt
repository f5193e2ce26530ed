/*
 * Holds one set of opt-in display texts as a single read-only value, with properties grouped by
 * name into notice, body, placeholder, navigation-button, form, modal and confirmation strings.
 */
package com.landetix.itvandroidsdk.data.model

/**
 * All 21 properties are non-null Strings with no defaults, so a caller must pass every one.
 * Equality is by value across all of them, and copy() yields a variant with one text changed.
 */
data class OptInConfig (
    val optinPrivacyNotice: String,
    val optinTermsAndConditions: String,
    val optinBodyText1: String,
    val optinBodyText2: String,
    val optinPlaceholderText1: String,
    val optinPlaceholderText2: String,
    val optinPlaceholderText3: String,
    val optinNavButtonDecideLater: String,
    val optinNavButtonInterested: String,
    val optinNavButtonLeaveOptedOut: String,
    val optinNavButtonNotInterested: String,
    val optinScreenFormOptedInHeader1: String,
    val optinScreenFormOptedInHeader2: String,
    val optinScreenFormNotOptedInHeader1: String,
    val optinScreenFormNotOptedInHeader2: String,
    val optinScreenFormInfo: String,
    val optinScreenFormSwitchLabel: String,
    val optinSorryToSeeYouModalTitle: String,
    val optinSorryToSeeYouModalMessage: String,
    val optinConfirmationScreenTitle: String,
    val optinConfirmationScreenSubTitle: String
)
