// Stand-in for Firebase Crashlytics (not served by the registry). No crash-report server exists here: recorded
// exceptions and log lines go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }

    /**
     * Goes straight to logcat here; Crashlytics keeps it for the next crash report.
     */
    public void log(String message) {
        Log.i(TAG, message);
    }
}
