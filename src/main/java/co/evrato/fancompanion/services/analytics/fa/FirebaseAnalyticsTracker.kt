/*
 * Wraps the Firebase Analytics instance for the given context and turns collection on when
 * constructed. Events and user properties pass straight through to that instance, unchanged.
 */
package co.evrato.fancompanion.services.analytics.fa

import android.content.Context
import android.os.Bundle

import co.evrato.fancompanion.services.analytics.ATracker

import com.google.firebase.analytics.FirebaseAnalytics

abstract class FirebaseAnalyticsTracker(context: Context) : ATracker(){

    protected val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    init{
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
    }

    /**
     * A null params bundle logs the event with no parameters attached.
     */
    fun logEvent(event: String, params: Bundle?=null){
        firebaseAnalytics.logEvent(event, params)
    }

    fun setUserProperty(name: String, value: String)
    {
        firebaseAnalytics.setUserProperty(name, value)
    }

    companion object{
        private val TAG = FirebaseAnalyticsTracker::class.java.simpleName
        const val MAX_LENGTH_EVENT = 40
    }
}
