/*
 * Concrete Firebase tracker that exposes the "label" parameter key as Param.LABEL.
 */
package co.evrato.fancompanion.services.analytics.fa

import android.content.Context

class FATracker(context: Context) : FirebaseAnalyticsTracker(context) {
    object Param {
        const val LABEL = "label"
    }
}
