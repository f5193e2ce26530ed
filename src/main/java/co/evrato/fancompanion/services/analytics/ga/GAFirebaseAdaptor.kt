/*
 * Translates each shared Analytics.Action into the matching Google Analytics action string from
 * GATracker.Action, so callers can work with the shared action type.
 */
package co.evrato.fancompanion.services.analytics.ga

import co.evrato.fancompanion.services.analytics.Analytics
import co.evrato.fancompanion.services.analytics.AnalyticsTrackingAdaptor

object GAFirebaseAdaptor : AnalyticsTrackingAdaptor(){

    override fun stringValue(action: Analytics.Action): String {
        // The when has no else branch, so it compiles only while these four cases cover every
        // Action value.
        return when (action){
            Analytics.Action.CLICK -> GATracker.Action.CLICK
            Analytics.Action.AD_CLICK_REGISTER -> GATracker.Action.AD_CLICK_REGISTER
            Analytics.Action.AD_CLICK_NOT_OPEN -> GATracker.Action.AD_CLICK_NOT_OPEN
            Analytics.Action.AD_CLICK_THANKS -> GATracker.Action.AD_CLICK_THANKS
        }
    }
}
