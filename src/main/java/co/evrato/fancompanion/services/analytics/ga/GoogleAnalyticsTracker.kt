/*
 * Holds the Google Analytics instance and at most one Tracker. The init block sets a 2-second
 * local dispatch period, clears opt-out and, when a tracker id is given, calls configureTracker.
 * trackEvent builds an event hit and sends it only once a tracker exists. Without an id, events
 * are dropped until configureTracker is called.
 */
package co.evrato.fancompanion.services.analytics.ga

import android.content.Context
import android.text.TextUtils

import co.evrato.fancompanion.services.analytics.ATracker
import co.evrato.mercury.MLog

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

open class GoogleAnalyticsTracker(context: Context, trackerId: String?) : ATracker() {
    private val mGoogleAnalytics: GoogleAnalytics
    private lateinit var mTracker: Tracker
    /**
     * Calling this again replaces the tracker, so later events go to the new id.
     */
    fun configureTracker(trackerId: String) {
        mTracker = mGoogleAnalytics.newTracker(trackerId)
        // Sessions end after 300 seconds of inactivity.
        mTracker.setSessionTimeout(300)
        mTracker.enableAutoActivityTracking(true)
        mTracker.send(HitBuilders.ScreenViewBuilder().setCustomDimension(1, null).build())
    }

    @JvmOverloads
    fun trackEvent(category: String, action: String, label: String? = null, value: Long? = null) {
        if (DEBUG) {
            MLog.d(TAG, "category: $category, action: $action, label: $label, value: $value")
        }
        val builder = HitBuilders.EventBuilder()
        builder.setCategory(category)
                .setAction(action)
        // Null or empty labels are left off the hit instead of being sent blank.
        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label!!)
        }
        // Only positive values are attached. For example, 5 is sent, while 0 or -1 produce a hit
        // with no value.
        if (value != null && value > 0) {
            builder.setValue(value)
        }
        // Events logged before a tracker exists are discarded, not queued.
        if (::mTracker.isInitialized) {
            mTracker.send(builder.build())
        }
    }

    companion object {
        private val TAG = GoogleAnalyticsTracker::class.java.simpleName
        private const val DEBUG = false
    }

    init {
        mGoogleAnalytics = GoogleAnalytics.getInstance(context)
        mGoogleAnalytics.setLocalDispatchPeriod(2)
        mGoogleAnalytics.setAppOptOut(false)
        if (trackerId != null) {
            configureTracker(trackerId)
        }
    }
}
