/*
 * Bridges the deep-link step to project selection: when notified, it passes the config it was
 * built with to SplashActivity.chooseProject and ignores both update arguments, which
 * handleDeepLink sends as null.
 */
package co.evrato.fancompanion.ui;

import co.evrato.mercury.config.Config;

import java.util.Observable;
import java.util.Observer;

public class ConfigLoadedObserver implements Observer {

    public final ConfigLoadCallback callback;
    public final Config config;

    public ConfigLoadedObserver(ConfigLoadCallback callback, Config config) {
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void update(Observable obj, Object arg) {
        callback.splashActivity.chooseProject(config);
    }

}
