/*
 * Extends the Google Analytics tracker with a constructor that passes the context and tracking id
 * straight to the parent, and adds a nested category holding a platform label.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import android.content.Context;

import co.evrato.fancompanion.services.analytics.ga.GoogleAnalyticsTracker;

public class GAVoteErrorsTracker extends GoogleAnalyticsTracker {

    public GAVoteErrorsTracker(Context context, String trackingId) {
        super(context, trackingId);
    }

    public static class Category {
        public static String PLATFORM           = "Android";
    }

}
