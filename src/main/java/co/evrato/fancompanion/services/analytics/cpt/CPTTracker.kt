/*
 * A concrete tracker that adds no behaviour to CPTAnalyticsTracker. It holds the CPT vocabulary as
 * string constants, grouped by the field each one fills: screen type, event name, screen name,
 * element type, element name and destination. CPTAnalyticsAdaptor's mappings return values from
 * these groups.
 */
package co.evrato.fancompanion.services.analytics.cpt

import android.content.Context

/**
 * The context passes straight to the base class, which uses it to fetch the advertising ID.
 */
class CPTTracker constructor(context: Context) : CPTAnalyticsTracker(context) {

    object ScreenType {
        const val DISCOVER = "discover"
        const val EXPLORE = "explore"
        const val NAV = "nav"
        const val TOP_NAV = "top_nav"
        const val MORE = "more"
        const val GRID = "grid"
        const val GALLERY = "gallery"
        const val ARTICLE = "article"

        const val VIDEO = "video"
        const val AUTOPLAY_VIDEO = "autoplay_video"
        const val MORE_VIDEO = "more_video"

        const val HEADER_SPONSOR = "header"

        const val AD_BANNER = "ad_banner"
        const val AD_SCROLLER = "ad_scroller"
        const val MPU = "mpu"
        const val PROMO_TILE = "promo_tile"

        const val BUZZER = "buzzer"
        const val BUZZER_POP_UP = "buzzer_pop_up"
        const val VOTE = "vote"

        const val SELFIE_FILTERS = "selfie_filters"

        const val SPLASH = "splash_screen"

        const val AGE_GATE_UNDERAGE = "age_gate_underage"
        const val AGE_GATE_ADULT = "age_gate_adult"
    }

    /**
     * Mixes short labels such as "Vote" with dotted CPT event names; ELEMENT_INTERACT equals the
     * string that CPTAnalyticsAdaptor.stringValue returns for every action.
     */
    object EventName {
        const val VOTE = "Vote"
        const val LATEST_FEED = "Latest/Feed"
        const val DISCOVER = "Discover"
        const val EXPLORE = "Explore"
        const val SCREEN_LOAD = "screen.load.auto.dataLayer.load"
        const val ELEMENT_INTERACT = "element.interact.manual.click.elementClick"
        const val ELEMENT_INTERACT_LOAD = "element.interact.manual.click.elementLoad"
    }

    object ScreenName {
        const val BUZZER_POP_UP = "buzzer_pop_up"
        const val DISCOVER = "discover"
        /**
         * Unlike the other screen names, this is a dotted path rather than the matching ScreenType
         * value "splash_screen".
         */
        const val SPLASH = "app.splash.splash"
    }

    object ElementType {
        const val AD = "ad"
        const val SEE_ALL = "seeAll"
        const val VIDEO = "video"
        const val BUTTON = "button"
    }

    object ElementNamePrefix {
        const val NAV = "nav_"
    }

    /**
     * The nav entries are joined from ElementNamePrefix at compile time, so NAV_LATEST is
     * "nav_latest".
     */
    object ElementName {
        const val NAV_LATEST = ElementNamePrefix.NAV + "latest"
        const val NAV_DISCOVER = ElementNamePrefix.NAV + "discover"
        const val NAV_EXPLORE = ElementNamePrefix.NAV + "explore"
        const val SELFIE_OPENED = "selfie_opened"
        const val SELFIE_FILTER_SELECT = "selfie_filter_select"
        const val SELFIE_SHARE = "selfie_share"
        const val SELFIE_SAVE = "selfie_save"
        /**
         * Contains spaces, unlike the other snake_case names; the adaptor returns it for Buzzer
         * Skin change events.
         */
        const val DEFAULT_BUZZER_LOAD = "default buzzer load"
        const val SHARE = "share"
    }

    object ElementDestination {
        const val SELFIE = "selfie"
    }
}
