/*
 * Describes one analytics event as a single record that carries fields for three reporting schemes
 * at once: a category/action/label/value group, a CPT group of screen and element fields, and an
 * Omniture group. Each factory in the companion returns a ready-built preset for one screen or
 * interaction, so callers choose an event by name instead of filling fields themselves. Many
 * presets pass arguments by position, so the constructor's parameter order is part of their
 * meaning. The one factory that takes outside input parses a JSON payload and then derives any
 * missing CPT fields from category, action and label through CPTAnalyticsAdaptor.
 */
package co.evrato.fancompanion.services.analytics

import co.evrato.fancompanion.services.analytics.adobe.AdobeAnalyticsAdaptor
import co.evrato.fancompanion.services.analytics.cpt.CPTAnalyticsAdaptor
import co.evrato.fancompanion.services.analytics.ga.GAFirebaseAdaptor
import co.evrato.mercury.tools.CaseTools
import co.evrato.mercury.tools.GsonTools

/**
 * Holds one event. Only category and action are required; every other field defaults to null, or
 * to false for omniture_method_state. All CPT fields except element_destination are var, as are
 * all Omniture fields, so getReactBridgeAnalytics can fill them in after parsing. Because this is
 * a data class, two events with equal field values compare equal and can be copied with changes.
 */
data class AnalyticsTracking constructor(
        val category: String, val action: String, val label: String? = null, val value: Long? = null,

        // CPT Fields
        var screen_type: String? = null, var event: String? = null, var screen_name: String? = null, var element_type: String? = null, var element_name: String? = null,
        val element_destination: String? = null,

        // Omniture Fields

        var omniture_method_state: Boolean = false,
        var omniture_param: String? = null,
        var omniture_screenname: String? = null,
        var omniture_page_type: String? = null,
        var omniture_content_selected: String? = null,
        var omniture_content_viewed: String? = null,
        var omniture_user_action: String? = null
) {

    /**
     * Preset events. Each factory builds a new instance on every call, so a caller may change the
     * var fields of a result without affecting later calls.
     */
    companion object {
        /**
         * JvmStatic on each factory exposes it as a static method on AnalyticsTracking for Java
         * callers, so they need not go through Companion.
         */
        @JvmStatic
        fun getBuzzerPopUpClick(label: String): AnalyticsTracking {
            // Positional arguments map in constructor order: label, then value null, screen_type,
            // event, screen_name, element_type "button", and element_name set to the same label.
            // For label "close", both label and element_name become "close", and every Omniture
            // field keeps its default.
            return AnalyticsTracking("Buzzer pop up", "Click", label, null, "buzzer_pop_up"
                    , "element.interact.manual.click.elementClick", "buzzer_pop_up", "button", label)
        }

        @JvmStatic
        fun getBuzzerPopUpView(): AnalyticsTracking {
            // The argument list stops after screen_name, so the element fields stay null and
            // omniture_method_state stays false.
            return AnalyticsTracking("Buzzer pop up", "View", null, null, "buzzer_pop_up"
                    , "screen.load.auto.dataLayer.load", "buzzer_pop_up")
        }

        @JvmStatic
        fun getDiscoverSeeAllClick(categoryTitle: String): AnalyticsTracking {
            // The label is prefixed with SeeAll_ while element_name keeps the raw title. For
            // categoryTitle "Music", label is "SeeAll_Music" and element_name is "Music".
            return AnalyticsTracking("Discover", "Click", "SeeAll_$categoryTitle", null, "discover"
                    , "element.interact.manual.click.elementClick", "discover", "seeAll", categoryTitle)
        }

        @JvmStatic
        fun getDiscoverView(): AnalyticsTracking {
            // Named arguments let this preset skip label and the element fields. Some views, this
            // one included, set omniture_method_state true, while every click and impression
            // preset in this companion leaves it false.
            return AnalyticsTracking("Grid", "View", screen_type = "grid", event = "screen.load.auto.dataLayer.load", value = null, omniture_method_state = true, omniture_page_type = "navigation", omniture_screenname = "discover", omniture_param = "discover")
        }

        @JvmStatic
        fun getElementDynamicView(contentType: String, title: String): AnalyticsTracking {
            // contentType fills both category and screen_type, and title fills label, screen_name
            // and omniture_content_selected. The Omniture page type is not fixed: it is looked up
            // from contentType through AdobeAnalyticsAdaptor.getPageTypeByElementType, so the
            // result depends on how that adaptor maps the given type.
            return AnalyticsTracking(contentType, "View",
                    label = title,
                    screen_type = contentType,
                    event = "screen.load.auto.dataLayer.load",
                    screen_name = title,
                    omniture_method_state = false,
                    omniture_screenname = "home",
                    omniture_page_type = AdobeAnalyticsAdaptor.getPageTypeByElementType(contentType),
                    omniture_param = "trackView",
                    omniture_content_selected = title,
                    omniture_user_action = "view"
            )
        }

        @JvmStatic
        fun getExploreClick(title: String): AnalyticsTracking {
            // title lands in label, screen_name and omniture_content_selected. element_name stays
            // null because only element_type is given.
            return AnalyticsTracking("Explore","Click", label = title, screen_type = "explore", event = "element.interact.manual.click.elementClick", screen_name = title, element_type = "button", omniture_content_selected = title, omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "explore", omniture_param = "trackClick", omniture_user_action = "click")
        }

        @JvmStatic
        fun getExploreView(): AnalyticsTracking {
            return AnalyticsTracking("Explore", "View", screen_type = "explore", event = "screen.load.auto.dataLayer.load", value = null, omniture_method_state = true, omniture_page_type = "explore", omniture_screenname = "explore", omniture_param = "explore")
        }

        @JvmStatic
        fun getGridClick(statusUrl: String): AnalyticsTracking {
            // The label starts with a space before the word Instagram, so statusUrl "abc" gives "
            // Instagram abc". The same string is reused for label, screen_name and
            // omniture_content_selected.
            val gridLabel = " Instagram $statusUrl"
            return AnalyticsTracking("Grid", "Click", label = gridLabel, screen_type = "grid", event = "element.interact.manual.click.elementClick", screen_name = gridLabel, omniture_content_selected = gridLabel, omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "latest", omniture_param = "trackClick", omniture_user_action = "click")
        }

        @JvmStatic
        fun getGridScroll(counter: Long): AnalyticsTracking {
            // counter goes into value, the only numeric field, so the number of scrolled items
            // travels with the event. For counter 12, the event reports label "Scrolled Items"
            // with value 12. Every Omniture field keeps its default.
            return AnalyticsTracking("Grid", "Scroll", "Scrolled Items", counter, screen_type = "grid", event = "element.interact.manual.click.elementClick", screen_name = "Scrolled Items")
        }

        @JvmStatic
        fun getGridView(): AnalyticsTracking {
            // Shares category Grid, screen_type and event with getDiscoverView. The two presets
            // differ only in their Omniture fields: latestFeed here against discover there.
            return AnalyticsTracking("Grid", "View", screen_type = "grid", event = "screen.load.auto.dataLayer.load", value = null, omniture_method_state = true, omniture_page_type = "navigation", omniture_screenname = "latestFeed", omniture_param = "latestFeed")
        }

        @JvmStatic
        fun getSplashView(): AnalyticsTracking {
            // Fully positional, so each value depends on constructor order. Label and value are
            // null, screen_type is splash_screen and screen_name is app.splash.splash. The three
            // element fields are null and omniture_method_state is true. The last three strings go
            // to omniture_param, omniture_screenname and omniture_page_type, in that order.
            return AnalyticsTracking("Splash screen", "View", null, null, "splash_screen", "screen.load.auto.dataLayer.load", "app.splash.splash", null, null, null, true, "splashScreen", "splashScreen", "splashscreen")
        }

        @JvmStatic
        fun getAgeGateAdultClick(): AnalyticsTracking {
            // Positional arguments put age_gate_adult into label, screen_type and screen_name.
            // Value, all element fields and all Omniture fields keep their defaults. The underage
            // preset below follows the same layout.
            return AnalyticsTracking("Age gate Adult", "Click", "age_gate_adult", null, "age_gate_adult", "element.interact.manual.click.elementClick", "age_gate_adult")
        }

        @JvmStatic
        fun getAgeGateUnderageClick(): AnalyticsTracking {
            return AnalyticsTracking("Age gate underage", "Click", "age_gate_underage", null, "age_gate_underage", "element.interact.manual.click.elementClick", "age_gate_underage")
        }

        @JvmStatic
        fun getAdScrollerImpression(title: String): AnalyticsTracking {
            // Impression presets record title in omniture_content_viewed, while the click presets
            // record it in omniture_content_selected.
            return AnalyticsTracking("Ad scroller", "Impression", title, screen_type = "ad_scroller"
                    , event = "screen.load.auto.dataLayer.load", screen_name = title, omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "latest", omniture_param = "trackView", omniture_content_viewed = title, omniture_user_action = "view")
        }


        @JvmStatic
        fun getNav(title: String): AnalyticsTracking {
            // The result of CaseTools.capitalise feeds both action and event. element_name and
            // omniture_content_selected use title as passed, so the two spellings can differ in
            // case. label stays null.
            val capitalise = CaseTools.capitalise(title)
            return AnalyticsTracking("Nav", capitalise, screen_type = "nav", event = capitalise, element_name = "nav_$title", element_type = "button", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "navigation", omniture_param = "trackNavigation", omniture_content_selected = title, omniture_user_action = "click")
        }

        @JvmStatic
        fun getRecommendedSeeAllClick(categoryTitle: String): AnalyticsTracking {
            // Unlike getDiscoverSeeAllClick, screen_name is passed as null here. element_type is
            // seeAll and element_name is the raw categoryTitle, while label carries the SeeAll_
            // prefix.
            return AnalyticsTracking("More Video", "Click", "SeeAll_$categoryTitle", null, "more_video"
                    , "element.interact.manual.click.elementClick", null, "seeAll", categoryTitle)
        }

        @JvmStatic
        fun getMoreVideoClick(title: String): AnalyticsTracking {
            // title is used twice by position: as label and, as the seventh argument, as
            // screen_name. The element fields and Omniture fields keep their defaults.
            return AnalyticsTracking("More Video", "Click", title, null, "more_video"
                    , "element.interact.manual.click.elementClick", title)
        }

        @JvmStatic
        fun getAdScrollerClick(title: String): AnalyticsTracking {
            // Same shape as getAdScrollerImpression, but with the click event string, element_type
            // ad, trackClick as omniture_param and title in omniture_content_selected.
            return AnalyticsTracking("Ad scroller", "Click", title, screen_type = "ad_scroller"
                    , event = "element.interact.manual.click.elementClick", screen_name = title, element_type = "ad", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "latest", omniture_param = "trackClick", omniture_content_selected = title, omniture_user_action = "click")
        }

        @JvmStatic
        fun getVoteView(): AnalyticsTracking {
            return AnalyticsTracking("Vote", "View", screen_type = "vote", event = "screen.load.auto.dataLayer.load", value = null, omniture_method_state = true, omniture_page_type = "vote", omniture_screenname = "vote", omniture_param = "vote")
        }

        @JvmStatic
        fun getVoteClickDynamic(actionLabel: Analytics.Action): AnalyticsTracking {
            // The same action is rendered twice. GAFirebaseAdaptor.stringValue gives the label and
            // CPTAnalyticsAdaptor.stringValue gives screen_name, so each scheme receives its own
            // spelling of the action. No Omniture screen, page type or param is set.
            return AnalyticsTracking("Vote", "Click", GAFirebaseAdaptor.stringValue(actionLabel), screen_type = "vote", event = "element.interact.manual.click.elementClick", screen_name = CPTAnalyticsAdaptor.stringValue(actionLabel), element_type = "ad", omniture_method_state = false)
        }

        @JvmStatic
        fun getVoteClick(): AnalyticsTracking {
            // Carries neither label nor screen_name, unlike getVoteClickDynamic, so only the
            // category, action and CPT screen_type and event identify it.
            return AnalyticsTracking("Vote", "Click", screen_type = "vote", event = "element.interact.manual.click.elementClick", value = null, omniture_method_state = false)
        }

        @JvmStatic
        fun getMpuImpression(title: String): AnalyticsTracking {
            return AnalyticsTracking("MPU", "Impression", title, screen_type = "mpu", event = "screen.load.auto.dataLayer.load", screen_name = title, omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "latest", omniture_param = "trackView", omniture_content_viewed = title, omniture_user_action = "view")
        }

        @JvmStatic
        fun getMpuClick(title: String, adUrl: String): AnalyticsTracking {
            // Besides the selfie filter presets, this is the only preset that sets
            // element_destination, here to adUrl. title also fills label, screen_name,
            // element_name and omniture_content_selected.
            return AnalyticsTracking("MPU", "Click", label = title, screen_type = "mpu", event = "element.interact.manual.click.elementClick", screen_name = title, element_name = title, element_type = "ad", element_destination = adUrl, omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "latest", omniture_param = "trackClick", omniture_content_selected = title, omniture_user_action = "click")
        }

        @JvmStatic
        fun getHeaderSponsorImpression(): AnalyticsTracking {
            // Takes no title, so the fixed text Header sponsor goes into omniture_content_viewed,
            // and the click preset below puts the same text in omniture_content_selected.
            return AnalyticsTracking("Header sponsor", "Impression", screen_type = "header_sponsor", event = "screen.load.auto.dataLayer.load", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "navigation", omniture_param = "trackView", omniture_content_viewed = "Header sponsor", omniture_user_action = "view")
        }

        @JvmStatic
        fun getHeaderSponsorClick(): AnalyticsTracking {
            return AnalyticsTracking("Header sponsor", "Click", screen_type = "header_sponsor", event = "element.interact.manual.click.elementClick", element_type = "ad", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "navigation", omniture_param = "trackClick", omniture_content_selected = "Header sponsor", omniture_user_action = "click")
        }

        @JvmStatic
        fun getPromoTileImpression(title: String): AnalyticsTracking {
            return AnalyticsTracking("Promo tile", "Impression", title, screen_type = "promo_tile", event = "screen.load.auto.dataLayer.load", screen_name = title, omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "latest", omniture_param = "trackView", omniture_content_viewed = title, omniture_user_action = "view")
        }

        @JvmStatic
        fun getPromoTileClick(title: String): AnalyticsTracking {
            return AnalyticsTracking("Promo tile", "Click", title, screen_type = "promo_tile", event = "element.interact.manual.click.elementClick", screen_name = title, element_type = "button", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "latest", omniture_param = "trackClick", omniture_content_selected = title, omniture_user_action = "click")
        }

        @JvmStatic
        fun getMoreView(): AnalyticsTracking {
            return AnalyticsTracking("More", "View", screen_type = "more", event = "screen.load.auto.dataLayer.load", value = null, omniture_method_state = true, omniture_page_type = "more", omniture_screenname = "moreMenu", omniture_param = "moreMenu")
        }

        @JvmStatic
        fun getMoreClick(title: String): AnalyticsTracking {
            return AnalyticsTracking("More", "Click", label = title, screen_type = "more", event = "element.interact.manual.click.elementClick", screen_name = title, element_type = "button", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "more", omniture_param = "trackClick", omniture_content_selected = title, omniture_user_action = "click")
        }

        @JvmStatic
        fun getTopNavDiscover(): AnalyticsTracking {
            // Each Top Nav preset fixes its action, event and element_name strings rather than
            // deriving them from a title as getNav does. Here all three follow the word Discover,
            // with element_name nav_discover.
            return AnalyticsTracking("Top Nav", "Discover", event = "Discover", screen_type = "top_nav", element_name = "nav_discover", element_type = "button", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "navigation", omniture_param = "trackNavigation", omniture_content_selected = "Discover", omniture_user_action = "click")
        }

        @JvmStatic
        fun getTopNavLatestFeed(): AnalyticsTracking {
            // In this preset the three strings diverge: action is LatestFeed, event is Latest/Feed
            // and element_name is nav_latest.
            return AnalyticsTracking("Top Nav", "LatestFeed", event = "Latest/Feed", screen_type = "top_nav", element_name = "nav_latest", element_type = "button", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "navigation", omniture_param = "trackNavigation", omniture_content_selected = "LatestFeed", omniture_user_action = "click")
        }

        @JvmStatic
        fun getTopNavExplore(): AnalyticsTracking {
            return AnalyticsTracking("Top Nav", "Explore", event = "Explore", screen_type = "top_nav", element_name = "nav_explore", element_type = "button", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "navigation", omniture_param = "trackNavigation", omniture_content_selected = "Explore", omniture_user_action = "click")
        }

        @JvmStatic
        fun getArticleView(title: String): AnalyticsTracking {
            // Article and gallery views set omniture_method_state true but put trackView in
            // omniture_param, unlike getDiscoverView and getGridView, which put the screen id
            // there.
            return AnalyticsTracking("Article", "View", title, screen_type = "article", event = "screen.load.auto.dataLayer.load", screen_name = title, omniture_method_state = true, omniture_screenname = "article", omniture_page_type = "article", omniture_param = "trackView", omniture_content_viewed = title, omniture_user_action = "view")
        }

        @JvmStatic
        fun getArticleClick(title: String): AnalyticsTracking {
            return AnalyticsTracking("Article", "Click", title, screen_type = "article", event = "screen.load.auto.dataLayer.load", screen_name = title, omniture_method_state = false, omniture_screenname = "article", omniture_page_type = "article", omniture_param = "trackClick", omniture_content_selected = title, omniture_user_action = "click")
        }

        @JvmStatic
        fun getArticleShare(title: String): AnalyticsTracking {
            // Share presets name the element share and set no Omniture screen, page type or param,
            // so only the category/action/label and CPT fields describe the share.
            return AnalyticsTracking("Article", "Share", title, screen_type = "article", event = "element.interact.manual.click.elementClick", screen_name = title, element_name = "share", element_type = "button", omniture_method_state = false)
        }

        @JvmStatic
        fun getGalleryView(title: String): AnalyticsTracking {
            return AnalyticsTracking("Gallery", "View", title, screen_type = "gallery", event = "screen.load.auto.dataLayer.load", screen_name = title, omniture_method_state = true, omniture_screenname = "gallery", omniture_page_type = "gallery", omniture_param = "trackView", omniture_content_viewed = title, omniture_user_action = "view")
        }

        @JvmStatic
        fun getGalleryClick(title: String): AnalyticsTracking {
            return AnalyticsTracking("Gallery", "Click", title, screen_type = "gallery", event = "screen.load.auto.dataLayer.load", screen_name = title, omniture_method_state = false, omniture_screenname = "gallery", omniture_page_type = "gallery", omniture_param = "trackClick", omniture_content_selected = title, omniture_user_action = "click")
        }

        @JvmStatic
        fun getGalleryShare(title: String): AnalyticsTracking {
            return AnalyticsTracking("Gallery", "Share", title, screen_type = "gallery", event = "element.interact.manual.click.elementClick", screen_name = title, element_name = "share", element_type = "button", omniture_method_state = false)
        }

        @JvmStatic
        fun getSelfieView(): AnalyticsTracking {
            return AnalyticsTracking("Selfie Filters", "View", screen_type = "selfie_filters", event = "screen.load.auto.dataLayer.load", value = null, omniture_method_state = true, omniture_page_type = "selfieFilter", omniture_screenname = "selfieFilter", omniture_param = "selfieFilter")
        }

        @JvmStatic
        fun getSelfieFiltersClick(): AnalyticsTracking {
            return AnalyticsTracking("Selfie Filters", "Click", screen_type = "selfie_filters", event = "element.interact.manual.click.elementClick", value = null, element_name = "selfie_opened", element_type = "button", omniture_method_state = false, omniture_screenname = "home", omniture_page_type = "selfieFilter", omniture_param = "trackClick", omniture_content_selected = "Selfie Filters", omniture_user_action = "click")
        }

        @JvmStatic
        fun getSelfieFiltersFilterSelection(filterName: String?): AnalyticsTracking {
            // filterName may be null; in that case label, screen_name and
            // omniture_content_selected are all null, while the fixed element and Omniture strings
            // are still set.
            return AnalyticsTracking("Selfie Filters", "Filter selection", filterName, screen_type = "selfie_filters", event = "element.interact.manual.click.elementClick", screen_name = filterName, element_name = "selfie_filter_select", element_type = "button", element_destination = "selfie", omniture_method_state = false, omniture_screenname = "selfieFilter", omniture_page_type = "selfieFilter", omniture_param = "trackFilter", omniture_content_selected = filterName, omniture_user_action = "click")
        }

        @JvmStatic
        fun getSelfieFiltersSave(filterName: String?): AnalyticsTracking {
            return AnalyticsTracking("Selfie Filters", "Save", filterName, screen_type = "selfie_filters", event = "element.interact.manual.click.elementClick", screen_name = filterName, element_name = "selfie_save", element_type = "button", element_destination = "selfie", omniture_method_state = false, omniture_screenname = "selfieFilter", omniture_page_type = "selfieFilter", omniture_param = "trackSave", omniture_content_selected = filterName, omniture_user_action = "click")
        }

        @JvmStatic
        fun getSelfieFiltersShare(filterName: String?): AnalyticsTracking {
            return AnalyticsTracking("Selfie Filters", "Share", filterName, screen_type = "selfie_filters", event = "element.interact.manual.click.elementClick", screen_name = filterName, element_name = "selfie_share", element_type = "button", omniture_method_state = false, omniture_screenname = "selfieFilter", omniture_page_type = "selfieFilter", omniture_param = "trackShare", omniture_content_selected = filterName, omniture_user_action = "click")
        }

        @JvmStatic
        fun getVideoImpression(title: String): AnalyticsTracking {
            // The video impression and view presets differ only in action. Neither sets element or
            // Omniture fields.
            return AnalyticsTracking("Video", "Impression", title, screen_type = "video", event = "screen.load.auto.dataLayer.load", screen_name = title)
        }

        @JvmStatic
        fun getVideoView(title: String): AnalyticsTracking {
            return AnalyticsTracking("Video", "View", title, screen_type = "video", event = "screen.load.auto.dataLayer.load", screen_name = title)
        }

        @JvmStatic
        fun getPlayerLayerView(title: String): AnalyticsTracking {
            // Only category, action and label are set; every CPT and Omniture field keeps its
            // default.
            return AnalyticsTracking("Player Layer", "View", title)
        }

        @JvmStatic
        fun getAdBannerDynamic(action: Analytics.Action, label:String): AnalyticsTracking {
            // One Analytics.Action yields two spellings: GAFirebaseAdaptor renders it for the
            // action field, and CPTAnalyticsAdaptor renders it for event. label also fills
            // screen_name.
            return AnalyticsTracking("Ad Banner", GAFirebaseAdaptor.stringValue(action), label, screen_type = "ad_banner", event = CPTAnalyticsAdaptor.stringValue(action), screen_name = label, element_type = "ad", omniture_method_state = false)
        }

        @JvmStatic
        fun getAdBannerClickRegister(): AnalyticsTracking {
            // Fixed labels with no arguments: Register here and Thanks For Vote below, each copied
            // into screen_name with element_type ad.
            return AnalyticsTracking("Ad Banner", "Click", "Register", screen_type = "ad_banner"
                    , event = "element.interact.manual.click.elementClick", screen_name = "Register", element_type = "ad")
        }

        @JvmStatic
        fun getAdBannerClickThanksForVote(): AnalyticsTracking {
            return AnalyticsTracking("Ad Banner", "Click", "Thanks For Vote", screen_type = "ad_banner"
                    , event = "element.interact.manual.click.elementClick", screen_name = "Thanks For Vote", element_type = "ad")
        }

        @JvmStatic
        fun getReactBridgeAnalytics(json: String): AnalyticsTracking {
            // Gson builds the instance from json by reflection. Because category and action have
            // no defaults, the class has no no-argument constructor, so Kotlin default values are
            // not applied. Any field absent from the payload is left null, or false for
            // omniture_method_state.
            val analyticsTracking: AnalyticsTracking = GsonTools.getGson().fromJson(json, AnalyticsTracking::class.java)

            // Fill in CPT fields the bridge payload left out
            if (analyticsTracking.screen_type == null) {
                // Each fallback below runs only when the payload left that field null, so values
                // sent by the bridge are never overwritten. The Omniture fields and
                // element_destination are not filled in here.
                analyticsTracking.screen_type = CPTAnalyticsAdaptor.getScreenTypeByCategory(analyticsTracking.category)
            }
            if (analyticsTracking.event == null) {
                // event is derived from action alone, whereas screen_type comes from category
                // alone.
                analyticsTracking.event = CPTAnalyticsAdaptor.getEventByAction(analyticsTracking.action)
            }
            if (analyticsTracking.screen_name == null) {
                // screen_name copies label directly, so if label is also missing, screen_name
                // stays null.
                analyticsTracking.screen_name = analyticsTracking.label
            }
            if (analyticsTracking.element_type == null) {
                // element_type depends on category and action together, so the same action can map
                // to different element types in different categories.
                analyticsTracking.element_type = CPTAnalyticsAdaptor.getElementTypeByCategoryAndAction(analyticsTracking.category, analyticsTracking.action)
            }
            if (analyticsTracking.element_name == null) {
                // element_name additionally receives label, which may still be null at this point.
                // screen_name was filled from label above, but label itself is never changed.
                analyticsTracking.element_name = CPTAnalyticsAdaptor.getElementNameByCategoryAndAction(analyticsTracking.category, analyticsTracking.action, analyticsTracking.label)
            }
            // Returns the same parsed instance, now with the CPT fallbacks filled in place.
            return analyticsTracking
        }
    }
}
