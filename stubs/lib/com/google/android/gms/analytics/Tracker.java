// Stand-in for Google Analytics v4's Tracker (play-services-analytics-impl is not served). No collection server
// exists here: unless the app opted out, each hit goes to the log with its tracking id.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void setSessionTimeout(long sessionTimeoutSeconds) {
    }

    /**
     * Ignored here; Google Analytics would then send a screen view for each activity started.
     */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        if (!mAnalytics.getAppOptOut()) {
            Log.i("GAv4", mTrackingId + " " + params);
        }
    }
}
