/*
 * Carries a flag for whether to show a popup, with optional, possibly null message text.
 */
package com.landetix.itvandroidsdk.data.model

data class SpentAmount(
    val showPopup: Boolean,
    val message: String?
)
