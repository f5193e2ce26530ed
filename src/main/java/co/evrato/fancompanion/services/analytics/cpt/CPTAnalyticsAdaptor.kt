/*
 * Maps app-level analytics categories and actions onto the CPT vocabulary held in CPTTracker's
 * constants: screen types, event names, element types and element names. Unknown categories and
 * actions pass through unchanged, while the element lookups return null for unrecognised pairs,
 * matching the nullable element fields that the tracker accepts.
 */
package co.evrato.fancompanion.services.analytics.cpt

import co.evrato.fancompanion.services.analytics.Analytics
import co.evrato.fancompanion.services.analytics.AnalyticsTrackingAdaptor

object CPTAnalyticsAdaptor : AnalyticsTrackingAdaptor() {

    /**
     * With no else branch, this when must cover every Analytics.Action value to compile, and each
     * listed action, including the three ad click variants, maps to the one click event name.
     */
    override fun stringValue(action: Analytics.Action): String {
        return when (action) {
            Analytics.Action.CLICK,
            Analytics.Action.AD_CLICK_REGISTER,
            Analytics.Action.AD_CLICK_NOT_OPEN,
            Analytics.Action.AD_CLICK_THANKS -> "element.interact.manual.click.elementClick"
        }
    }

    /**
     * Example: "Ad" and "Ad Banner" both give "ad_banner", while "Vote" comes back as "Vote"
     * unchanged.
     */
    fun getScreenTypeByCategory(category: String): String =
            when (category) {
            //sponsor product classes
            "Ad", "Ad Banner" -> CPTTracker.ScreenType.AD_BANNER

            //content product classes
            "Buzzer" -> CPTTracker.ScreenType.BUZZER

            else -> category
        }

    /**
     * Example: "Impression" becomes the screen-load event name, and any other unlisted string is
     * returned as is.
     */
    fun getEventByAction(action: String): String =
            when (action) {
                "Click" -> CPTTracker.EventName.ELEMENT_INTERACT
                "Skin change" -> CPTTracker.EventName.ELEMENT_INTERACT_LOAD
                "Impression" -> CPTTracker.EventName.SCREEN_LOAD
                else -> action
            }

    /**
     * Only Click on the two ad categories gives "ad", Click or Skin change on Buzzer gives
     * "button", and every other pair gives null.
     */
    fun getElementTypeByCategoryAndAction(category: String, action: String): String? {
        return if (category == "Ad Banner" && action == "Click"
            || category == "Ad" && action == "Click") {
            CPTTracker.ElementType.AD
        } else if (
                category == "Buzzer" && action == "Click"
                || category == "Buzzer" && action == "Skin change")
            CPTTracker.ElementType.BUTTON
        else null
    }

    /**
     * For a Buzzer click the caller's label becomes the name, so the result is still null when
     * label is null.
     */
    fun getElementNameByCategoryAndAction(category: String, action: String, label: String?): String? {
        return if (category == "Buzzer" && action == "Click") {
            label
        } else if (category == "Buzzer" && action == "Skin change") {
            CPTTracker.ElementName.DEFAULT_BUZZER_LOAD
        } else null
    }
}
