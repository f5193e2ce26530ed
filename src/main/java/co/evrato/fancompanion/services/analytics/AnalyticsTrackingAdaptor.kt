/*
 * Maps an Analytics.Action to a backend-specific string, or to null.
 */
package co.evrato.fancompanion.services.analytics

abstract class AnalyticsTrackingAdaptor {
    abstract fun stringValue(action: Analytics.Action): String?
}
