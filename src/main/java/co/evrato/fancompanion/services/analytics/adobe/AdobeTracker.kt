/*
 * Groups the string constants used to build Adobe calls: context-data keys, method names, action
 * and state names, screen names, page types, user actions and content labels. The app's
 * Analytics.trackAdobe fills its context map using Keys, and AdobeAnalyticsAdaptor returns
 * PageType values.
 */
package co.evrato.fancompanion.services.analytics.adobe

import android.content.Context

class AdobeTracker(context: Context) :
        AdobeAnalyticsTracker(context) {
    /**
     * These are the keys of the context-data map sent with each Adobe call; changing one renames
     * the field the SDK receives.
     */
    object Keys {
        const val SCREEN_NAME = "screenName"
        const val BRAND_PLATFORM_ID = "brandPlatformId"
        const val DEVICE_ID = "deviceId"
        const val PAGE_TYPE = "pageType"
        const val CONTENT_SELECTED = "contentSelected"
        const val CONTENT_VIEWED = "contentViewed"
        const val USER_ACTION = "userAction"
    }

    object TrackingMethod {
        /**
         * These values match the names of the trackAction and trackState methods inherited from
         * AdobeAnalyticsTracker.
         */
        const val ACTION = "trackAction"
        const val STATE = "trackState"
    }

    object TrackingMethodParam {
        const val VOTE = "vote"
        const val VIEW = "trackView"
        const val CLICK = "trackClick"
        const val FILTER = "trackFilter"
        const val SAVE = "trackSave"
        const val SHARE = "trackShare"
        const val NAVIGATION = "trackNavigation"
        /**
         * Some values here equal ScreenName values, such as "splashScreen" and "explore". PageType
         * uses different strings for the same screens, such as "splashscreen" and "more", so the
         * groups cannot be swapped.
         */
        const val SPLASH = "splashScreen"
        const val EXPLORE = "explore"
        const val MORE = "moreMenu"
        const val DISCOVER = "discover"
        const val LATEST = "latestFeed"
        const val SELFIE = "selfieFilter"
        const val HEADER = "trackHeader"
        const val HEADER_CLICK = "trackHeaderClick"
    }

    object ScreenName {
        const val SPLASH = "splashScreen"
        const val DISCOVER = "discover"
        const val EXPLORE = "explore"
        const val ARTICLE = "article"
        const val MORE = "moreMenu"
        const val VOTE = "vote"
        const val LATEST = "latestFeed"
        const val HOME = "home"
        const val SELFIE = "selfieFilter"
        const val GALLERY = "gallery"
    }

    object PageType {
        const val ARTICLE = "article"
        const val GALLERY = "gallery"
        const val EXPLORE = "explore"
        const val MORE = "more"
        const val HOME = "home"
        const val LATEST = "latest"
        const val SPLASH = "splashscreen"
        /**
         * AdobeAnalyticsAdaptor returns this for element type "multiquiz", SWIPE_POLL for "swiper"
         * and STANDARD_POLL for "poll".
         */
        const val MQQ = "mqqb"
        const val SWIPE_POLL = "swipe_poll"
        const val STANDARD_POLL = "standard_poll"
        const val VOTE = "vote"
        const val NAVIGATION = "navigation"
        const val HEADER = "header"
        const val SELFIE = "selfieFilter"
    }

    object UserAction {
        const val VIEW = "view"
        const val VOTE = "vote"
        const val CLICK = "click"
    }

    object Content {
        /**
         * Unlike the other groups, these values are display text with spaces and capitals.
         */
        const val SELFIE = "Selfie Filters"
        const val HEADER = "header SPONSOR"
    }
}
