/*
 * Passes .mp4 downloads to HttpTools.downloadAndCache with the activity's cache folder, where the
 * system may delete files when storage runs low.
 */
package co.evrato.mercury.tools;

import android.app.Activity;

import java.util.Observer;

/**
 * Video downloads kept in the app's cache folder.
 */
public class DownloadTools {

    /**
     * The observer gets the local path of the .mp4, or null when the download failed, off the
     * main thread.
     */
    public static void downloadAndCacheMp4(Activity activity, String url, Observer observer) {
        HttpTools.downloadAndCache(activity.getCacheDir(), url, ".mp4", observer);
    }
}
