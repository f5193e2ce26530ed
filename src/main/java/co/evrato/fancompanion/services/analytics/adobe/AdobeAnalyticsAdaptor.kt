/*
 * Converts app element type names into Adobe page-type strings taken from AdobeTracker.PageType.
 */
package co.evrato.fancompanion.services.analytics.adobe

import co.evrato.fancompanion.services.analytics.Analytics
import co.evrato.fancompanion.services.analytics.AnalyticsTrackingAdaptor

object AdobeAnalyticsAdaptor: AnalyticsTrackingAdaptor() {
    override fun stringValue(action: Analytics.Action): String? {
       TODO("not implemented")
    }

    /**
     * Matching is exact and case-sensitive: "poll" gives "standard_poll", but "Poll" or any
     * unlisted name gives null.
     */
    fun getPageTypeByElementType(element: String): String? {
        return if (element.contentEquals("multiquiz")) {
            AdobeTracker.PageType.MQQ
        } else if (element.contentEquals("swiper")) {
            AdobeTracker.PageType.SWIPE_POLL
        } else if (element.contentEquals("poll")) {
            AdobeTracker.PageType.STANDARD_POLL
        } else null
    }
}
