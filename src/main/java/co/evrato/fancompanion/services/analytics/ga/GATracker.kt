/*
 * Concrete Google Analytics tracker that holds the fixed strings for event categories, actions and
 * label prefixes. GoogleAnalyticsTracker.trackEvent sets these as hit fields exactly as written.
 * Changing any value therefore changes the name shown in reports. Spacing and case vary between
 * entries, as in "Header SPONSOR" and "Age gate underage", so they must be kept as they are.
 */
package co.evrato.fancompanion.services.analytics.ga

import android.content.Context

class GATracker(context: Context, trackerId: String?) : GoogleAnalyticsTracker(context, trackerId) {

    /**
     * Category names. Two names that differ only by case, space or underscore would be reported as
     * separate categories.
     */
    object Category {
        const val NAV = "Nav"
        const val HEADER_SPONSOR = "Header SPONSOR"
        const val EXPLORE = "Explore"
        const val AGE_GATE_ADULT = "Age gate Adult"
        const val AGE_GATE_UNDERAGE = "Age gate underage"
        const val SPLASH = "Splash screen"
        const val TOP_NAV = "Top Nav"
        const val SELFIE_FILTERS = "Selfie Filters"
        const val AUTOPLAY_VIDEO = "Autoplay video"
        const val BUZZER_POP_UP = "Buzzer pop up"
        const val PLAYER_LAYER = "Player Layer"
        const val MPU = "MPU"
        const val ARTICLE = "Article"
        const val GALLERY = "Gallery"
        const val MORE = "More"
        const val MORE_VIDEO = "More Video"
        const val DISCOVER = "Discover"
        const val BUZZER = "Buzzer"
        const val VOTE = "Vote"
        const val VIDEO = "Video"
        const val GRID = "Grid"
        const val PROMO_TILE = "Promo tile"
        const val AD = "Ad"
        const val AD_BANNER = "Ad Banner"
        const val AD_SCROLLER = "Ad scroller"
    }

    /**
     * SEE_ALL ends in an underscore, so it joins directly to whatever text is appended after it.
     */
    object LabelPrefix {
        const val SEE_ALL = "SeeAll_"
    }

    /**
     * Action names. The three AD_CLICK constants are what GAFirebaseAdaptor returns for the
     * matching shared actions, so their text is the action recorded for those ad clicks.
     */
    object Action{
        const val CLICK = "Click"
        const val IMPRESSION = "Impression"
        const val PLAY = "Play"
        const val SCROLL = "Scroll"
        const val SKIN_CHANGE = "Skin change"
        const val FILTER_SELECTION = "Filter selection"
        const val LATEST_FEED = "LatestFeed"
        const val DISCOVER = "Discover"
        const val EXPLORE = "Explore"
        const val VIEW = "View"
        const val VOTE = "Vote"
        const val SHARE = "Share"
        const val SAVE = "Save"
        const val AD_CLICK_REGISTER = "Register"
        const val AD_CLICK_NOT_OPEN = "Closed"
        const val AD_CLICK_THANKS = "Thank you"
    }

}
