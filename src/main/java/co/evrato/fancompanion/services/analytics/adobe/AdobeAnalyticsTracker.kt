/*
 * Sets up the Adobe mobile SDK when constructed and forwards actions and states to its static
 * Analytics calls, logging them first if DEBUG is set. Tracking should follow construction,
 * because construction sets the SDK context and the opt-in privacy status.
 */
package co.evrato.fancompanion.services.analytics.adobe

import android.content.Context

import co.evrato.fancompanion.BuildConfig
import co.evrato.fancompanion.services.analytics.ATracker
import co.evrato.mercury.MLog

import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.adobe.mobile.MobilePrivacyStatus

open class AdobeAnalyticsTracker(context: Context) : ATracker() {

    companion object {
        protected val TAG: String = AdobeAnalyticsTracker::class.java.simpleName
        protected val DEBUG: Boolean = false
    }

    /**
     * Sets the opt-in status, the opposite of the opt-out the app's Analytics applies when the
     * Adobe backend is disabled. SDK debug logging is turned on only for the "debug" and "dev"
     * build types.
     */
    init {
        Config.setContext(context)
        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN)

        if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.BUILD_TYPE == "dev") {
            Config.setDebugLogging(true)
        }
    }

    fun trackAction(action: String, contextData: Map<String, Any>? = null) {
        if (DEBUG) {
            MLog.d(TAG, "action: $action, contextData: $contextData")
        }
        // Analytics here is the Adobe SDK class imported from com.adobe.mobile, not the app's own
        // Analytics.
        Analytics.trackAction(action, contextData)
    }

    fun trackState(state: String, contextData: Map<String, Any>? = null) {
        if (DEBUG) {
            MLog.d(TAG, "state: $state, contextData: $contextData")
        }
        Analytics.trackState(state, contextData)
    }
}
