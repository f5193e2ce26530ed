/*
 * Checks whether Google Play services are available. For a problem the user can fix, it posts Play
 * services' error dialog to the UI thread and still returns false at once, without waiting for the
 * user.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesTools {

    /**
     * The request code under which the dialog's fix reports back to the activity's
     * onActivityResult.
     */
    private static final int REQUEST_RESOLVE = 9000;

    /**
     * Whether usable Google Play services are on the device; when the user can fix it (install,
     * update, enable), shows Play services' own dialog for that.
     */
    public static boolean isPlayServicesInstalled(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(result)) {
            // Callers may be on a worker thread (the settings callback); the dialog is the UI thread's.
            activity.runOnUiThread(() -> {
                // Checked inside the UI-thread task because the activity may have started
                // finishing since the check was made; getErrorDialog can also return null.
                Dialog dialog = activity.isFinishing() ? null : availability.getErrorDialog(activity, result, REQUEST_RESOLVE);
                if (dialog != null) {
                    dialog.show();
                }
            });
        }
        // False is returned even when a dialog was queued, so the caller never learns the user's
        // choice here.
        return false;
    }
}
