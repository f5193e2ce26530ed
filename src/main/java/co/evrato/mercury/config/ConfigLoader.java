/*
 * Loads the config on a background worker. It GETs the URL, treats a status of 400 or more as a
 * failure, and parses the body with Gson. Each call ends in exactly one callback, either loaded or
 * failed, and that callback runs on the worker thread.
 */
package co.evrato.mercury.config;

import android.util.Pair;

import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.ThreadTools;

/**
 * Fetches and parses the app config.
 */
public class ConfigLoader {

    private static final String TAG = ConfigLoader.class.getSimpleName();

    public interface Callback {
        void onConfigLoaded(Config config);

        void onFailedToLoadConfig(String reason);
    }

    /**
     * GETs the config on the {@link ThreadTools} worker; the callback runs there too.
     */
    public static void loadConfig(final String url, final Callback callback) {
        ThreadTools.getWorker().execute(new Runnable() {
            @Override
            public void run() {
                Config config;
                try {
                    Pair<Integer, String> result = HttpTools.httpGetExtra(url);
                    // Any status below 400 goes on to parsing, including redirects that reach this
                    // point.
                    if (result.first >= 400) {
                        callback.onFailedToLoadConfig("HTTP " + result.first + " loading the config");
                        return;
                    }
                    config = GsonTools.getGson().fromJson(result.second, Config.class);
                    // A body that parses but has no project list is reported as a failure, so
                    // onConfigLoaded always gets a non-null project list.
                    if (config == null || config.lvis == null || config.lvis.projects == null) {
                        callback.onFailedToLoadConfig("The config lists no LViS projects");
                        return;
                    }
                } catch (Exception e) {
                    MLog.e(TAG, "loadConfig " + url + ": " + e);
                    // Network and parse exceptions end here; a null message is sent as the text
                    // null.
                    callback.onFailedToLoadConfig(String.valueOf(e.getMessage()));
                    return;
                }
                // Placed outside the try, so an exception thrown inside onConfigLoaded is not
                // caught and reported as a load failure.
                callback.onConfigLoaded(config);
            }
        });
    }
}
