/*
 * Reads the installed version name, tells whether the app is in the foreground, and recreates an
 * activity unless it is finishing.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class AppTools {

    /**
     * The installed versionName ("" when it cannot be read).
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 ask for the basic package info, which already holds versionName.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True unless one of this app's processes is in the foreground.
     */
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly like the package counts, so a process with a
                // ":suffix" name never marks the app as foreground.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        // This is also the result when the process list cannot be read.
        return true;
    }

    public static void recreateActivity(Activity activity) {
        // Skipped while the activity is finishing, where recreating it would bring back a screen
        // that is closing.
        if (!activity.isFinishing()) {
            activity.recreate();
        }
    }
}
