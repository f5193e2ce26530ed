/*
 * Receives the outcome of ConfigLoader.loadConfig for one URL. On success it runs the splash
 * screen's deep-link step with a ConfigLoadedObserver carrying the config. On failure it shows the
 * reason as a toast and opens a non-cancelable error dialog whose retry reloads the same URL.
 */
package co.evrato.fancompanion.ui;

import co.evrato.mercury.MLog;
import co.evrato.mercury.config.Config;
import co.evrato.mercury.config.ConfigLoader;

public class ConfigLoadCallback implements ConfigLoader.Callback {

    public final SplashActivity splashActivity;
    public final String url;

    public ConfigLoadCallback(SplashActivity splashActivity, String url) {
        this.splashActivity = splashActivity;
        this.url = url;
    }

    @Override
    public void onConfigLoaded(Config config) {
        MLog.d(SplashActivity.TAG, "loadConfig onSuccess config=" + config);

        splashActivity.handleDeepLink(new ConfigLoadedObserver(this, config));
    }

    @Override
    public void onFailedToLoadConfig(String reason) {
        MLog.d(SplashActivity.TAG, "loadConfig onError reason=" + reason);

        splashActivity.showToast(reason);
        splashActivity.showErrorDialog(new ConfigRetryListener(this));
    }

}
