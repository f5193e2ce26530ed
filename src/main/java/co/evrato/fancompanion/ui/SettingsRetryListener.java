/*
 * Retry button handler for a failed settings load; it calls SplashActivity.loadProjectSettings
 * again for the project the failing callback was created for.
 */
package co.evrato.fancompanion.ui;

import android.view.View;

public class SettingsRetryListener implements View.OnClickListener {

    public final SettingsLoadCallback callback;

    public SettingsRetryListener(SettingsLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.splashActivity.loadProjectSettings(callback.project);
    }

}
