/*
 * Handles the result of LViS.loadSettings for one project. A failure whose message names
 * SSLProtocolException hands the activity to AppTools.recreateActivity on the UI thread, and any
 * other failure opens a retry dialog. Success stores the settings JSON in AppSetup and initialises
 * messaging, content tracking and analytics. It then sets two LViS feature flags, continues to the
 * update check and saves the project's uuid.
 */
package co.evrato.fancompanion.ui;

import android.text.TextUtils;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.fancompanion.services.fcm.FcmClient;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.mercury.MLog;
import co.evrato.mercury.config.Config;
import co.evrato.mercury.config.ConfigHelper;
import co.evrato.mercury.tools.AppTools;

import com.google.gson.JsonObject;

import javax.net.ssl.SSLProtocolException;

import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;

public class SettingsLoadCallback implements ResultCallback {

    public final SplashActivity splashActivity;
    public final Config.LViS.Project project;

    public SettingsLoadCallback(SplashActivity splashActivity, Config.LViS.Project project) {
        this.splashActivity = splashActivity;
        this.project = project;
    }

    @Override
    public void onFailure(String e) {
        MLog.d(SplashActivity.TAG, "loadSettings onFailure reason=" + e);

        // The match is a substring test on the simple class name, so any message containing
        // "SSLProtocolException" takes this branch; a null or empty reason goes to the retry
        // dialog.
        if (!TextUtils.isEmpty(e) && e.contains(SSLProtocolException.class.getSimpleName())) {
            splashActivity.runOnUiThread(() -> AppTools.recreateActivity(splashActivity));
        } else {
            splashActivity.showErrorDialog(new SettingsRetryListener(this));
        }
    }

    @Override
    public void onSuccess(Object result) {
        MLog.d(SplashActivity.TAG, "loadSettings onSuccess result" + result);

        // AppSetup.init runs before every later step here that reads AppSetup values:
        // configureAnalytics, the two LViS flags and checkForUpdate. The result is cast to a Gson
        // JsonObject, so a result of any other type throws ClassCastException.
        AppSetup.init((JsonObject) result);

        FcmClient.init(splashActivity, project);

        ContentTracker.init();

        splashActivity.configureAnalytics();

        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getSplashView());

        // Both flags default to true when the settings lack the key.
        LViS.getInstance()
            .setWssSupport(AppSetup.getBoolean("lvis_mobile_use_wss_protocol", true));

        LViS.getInstance()
            .setReloadEventsHistorySupport(AppSetup.getBoolean("lvis_mobile_reload_events_history", true));

        splashActivity.checkForUpdate();

        ConfigHelper.saveConfigProjectUuid(project);
    }
}
