/*
 * Sends each AnalyticsTracking event to up to four backends (Google Analytics, Firebase, CPT and
 * Adobe) from one process-wide instance. At construction a boolean resource is read for each
 * backend. An enabled backend gets a tracker; a disabled Google, Firebase or Adobe SDK is
 * explicitly opted out. track skips every backend whose tracker is null and reshapes the event for
 * each of the others. A device UUID is saved in preferences, read once at startup and added to
 * every Adobe call.
 */
package co.evrato.fancompanion.services.analytics

import android.content.Context
import android.os.Bundle

import co.evrato.fancompanion.R
import co.evrato.fancompanion.services.analytics.adobe.AdobeTracker
import co.evrato.fancompanion.services.analytics.cpt.CPTTracker
import co.evrato.fancompanion.services.analytics.fa.FATracker
import co.evrato.fancompanion.services.analytics.ga.GATracker
import co.evrato.mercury.tools.PrefsTools
import co.evrato.mercury.tools.TextTools

import com.adobe.mobile.Config
import com.adobe.mobile.MobilePrivacyStatus
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.UUID

/**
 * The constructor is private, so callers get the single instance through getInstance.
 */
class Analytics private constructor(context: Context) {
    private var cptTracker: CPTTracker? = null
    private var adobeTracker: AdobeTracker? = null
    private var gaTracker: GATracker? = null
    private var firebaseTracker: FATracker? = null
    private var deviceId: String? = null

    enum class Action {
        CLICK, AD_CLICK_REGISTER, AD_CLICK_NOT_OPEN, AD_CLICK_THANKS
    }

    /**
     * A disabled backend leaves its field null, and track relies on that to skip it; CPT is simply
     * not created and has no opt-out call.
     */
    private fun initTrackers(context: Context) {
        if (context.resources.getBoolean(R.bool.theme_functionality_enable_analytics_google_func)) {
            gaTracker = GATracker(context, null)
        } else {
            GoogleAnalytics.getInstance(context).setAppOptOut(true)
        }

        if (context.resources.getBoolean(R.bool.theme_functionality_enable_analytics_firebase_func)) {
            firebaseTracker = FATracker(context)
        } else {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false)
        }

        if (context.resources.getBoolean(R.bool.theme_functionality_enable_analytics_cpt_func)) {
            cptTracker = CPTTracker(context)
        }

        if (context.resources.getBoolean(R.bool.theme_functionality_enable_analytics_omniture_func)) {
            adobeTracker = AdobeTracker(context)
        } else {
            Config.setContext(context)
            Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT)
        }
    }

    private fun trackCpt(tracking: AnalyticsTracking) {
        // screen_type and event must both be non-empty, or the event is dropped for CPT only; the
        // !! operators below depend on this check.
        if (!tracking.screen_type.isNullOrEmpty() && !tracking.event.isNullOrEmpty()) {
        cptTracker?.trackEvent(
                tracking.screen_type!!, tracking.event!!,
                tracking.screen_name, tracking.element_type,
                tracking.element_name, tracking.element_destination
        )
        }
    }

    /**
     * The cut is applied to the joined category_action string, so a long category can shorten or
     * remove the action part of the name.
     */
    private fun trackFirebase(tracking: AnalyticsTracking) {
        // Firebase event names are limited in length and may not contain spaces
        val eventName: String = TextTools.replaceAllSpacesToUnderscore(
                TextTools.cutByLength(
                        tracking.category + "_" + tracking.action,
                        40
                )
        )

        // label and value are added only when non-null, so the bundle can be empty; value is sent
        // as a long.
        val bundle = Bundle().apply {
            tracking.label?.let { putString("label", it) }
            tracking.value?.let { putLong("value", it.toLong()) }
        }

        firebaseTracker?.logEvent(eventName, bundle)
    }

    private fun trackGoogle(tracking: AnalyticsTracking) {
        gaTracker?.trackEvent(tracking.category, tracking.action, tracking.label, tracking.value)
    }

    /**
     * On first run the stored value is empty, so a random UUID is created and saved; later calls
     * and restarts then return that same id.
     */
    fun getDeviceId(): String? {
        var uuid: String = PrefsTools.readString("device_uuid")
        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()
            PrefsTools.writeString("device_uuid", uuid)
        }
        return uuid
    }

    fun getGATracker(): GATracker? {
        return gaTracker
    }

    /**
     * The backends are independent: a disabled one is skipped and the others still receive the
     * event.
     */
    fun track(at: AnalyticsTracking) {
        if (gaTracker != null) {
            trackGoogle(at)
        }
        if (firebaseTracker != null) {
            trackFirebase(at)
        }
        if (cptTracker != null) {
            trackCpt(at)
        }
        if (adobeTracker !=null) {
            trackAdobe(at)
        }
    }

    private fun trackAdobe(tracking: AnalyticsTracking) {
        // The LinkedHashMap keeps keys in insertion order. Optional fields are added only when
        // non-null, but the brand platform id "FC" is always present.
        val contextData: MutableMap<String, Any> = LinkedHashMap<String, Any>()

        tracking.omniture_screenname?.let {
            contextData[AdobeTracker.Keys.SCREEN_NAME] = it
        }

        contextData[AdobeTracker.Keys.BRAND_PLATFORM_ID] = "FC"

        deviceId?.let {
            contextData[AdobeTracker.Keys.DEVICE_ID] = it
        }

        tracking.omniture_page_type?.let {
            contextData[AdobeTracker.Keys.PAGE_TYPE] = it
        }

        tracking.omniture_content_selected?.let {
            contextData[AdobeTracker.Keys.CONTENT_SELECTED] = it
        }

        tracking.omniture_content_viewed?.let {
            contextData[AdobeTracker.Keys.CONTENT_VIEWED] = it
        }

        tracking.omniture_user_action?.let {
            contextData[AdobeTracker.Keys.USER_ACTION] = it
        }

        // If omniture_param is null, nothing goes to Adobe. If omniture_method_state is true, the
        // param is sent as a state; if false, as an action.
        tracking.omniture_param?.let {
            if (tracking.omniture_method_state) {
                adobeTracker?.trackState(it, contextData)
            } else {
                adobeTracker?.trackAction(it, contextData)
            }
        }
    }

    companion object {

        /**
         * Marked volatile so that threads reading outside the lock see the instance written inside
         * it.
         */
        @Volatile
        private var instance: Analytics? = null

        @JvmStatic
        fun getInstance(context: Context): Analytics? {
            if (instance ==null) {
                synchronized(Analytics::class.java) {
                    if (instance == null) {
                        instance =
                                Analytics(context.applicationContext)
                    }
                }
            }
            return instance
        }
    }

    /**
     * Kotlin runs initializers in source order, so this block runs after the null property
     * initializers above. Placed above them, it would have its trackers reset to null.
     */
    init {
        initTrackers(context)
        deviceId = getDeviceId()
    }
}
