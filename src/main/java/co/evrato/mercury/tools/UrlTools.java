/*
 * Normalises URLs that lack a scheme, and opens URLs either in another app or in a Custom Tab over
 * the app. Both open methods return quietly on a null context or an empty URL. When no app handles
 * the link, they log the problem instead of throwing.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import co.evrato.mercury.MLog;

/**
 * URLs from the settings and the show data, and opening them.
 */
public class UrlTools {

    private static final String TAG = UrlTools.class.getSimpleName();

    /**
     * Gives a scheme to a URL that has none: "//host/a.png" becomes "http://host/a.png" and
     * "host/a.png" becomes "http://host/a.png". Null, "" and URLs with a scheme come back as they are.
     */
    public static String fixUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        // A protocol-relative "//cdn/x" gets only "http:", so its slashes are not doubled.
        return url.startsWith("//") ? "http:" + url : "http://" + url;
    }

    /**
     * In the browser (or whichever app handles the link).
     */
    public static void openUrlExternally(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // No scheme is added here; fixUrl is a separate step.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            MLog.e(TAG, "no app opens " + url);
        }
    }

    /**
     * In a Custom Tab over the app, its toolbar in the given colour.
     */
    public static void openUrlInternally(Context context, String url, @ColorRes int toolbarColor) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // toolbarColor is a colour resource id, resolved against the given context.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(context, toolbarColor))
                .build();
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // launchUrl starts the intent's ACTION_VIEW; ActivityNotFoundException means nothing
            // can handle it.
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            MLog.e(TAG, "no app opens " + url);
        }
    }
}
