/*
 * Retry button handler for a failed config load; it calls SplashActivity.loadConfig again with the
 * URL the failing callback was created for.
 */
package co.evrato.fancompanion.ui;

import android.view.View;

public class ConfigRetryListener implements View.OnClickListener {

    public final ConfigLoadCallback callback;

    public ConfigRetryListener(ConfigLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.splashActivity.loadConfig(callback.url);
    }

}
