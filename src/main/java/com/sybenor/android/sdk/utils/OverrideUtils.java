/*
 * Checks by package name whether the Settings app is installed, and builds its launch intent with
 * the current overrides serialized into one string extra.
 */
package com.sybenor.android.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * The Tectonic Settings app: another program, which edits the SDK's overrides. It gets them as the JSON string
 * extra "json" and hands the edited ones back in the same extra.
 */
public class OverrideUtils {

    public static final String SETTINGS_PACKAGE = "com.sybenor.android.settings";
    public static final String EXTRA_JSON = "json";

    public static boolean isSettingsAppInstalled(Activity activity) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the only thing checked.
            activity.getPackageManager().getPackageInfo(SETTINGS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent createIntent(Activity activity, JSONObject overrides) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(SETTINGS_PACKAGE);
        return intent.putExtra(EXTRA_JSON, overrides.toString());
    }
}
