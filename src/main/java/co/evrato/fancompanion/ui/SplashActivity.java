/*
 * Drives the splash flow as a chain of callbacks. Each onResume picks a config URL and loads it,
 * and the config result goes through the deep-link step to project selection. The chosen project's
 * settings are loaded through LViS, followed by the update check, the timezone check and finally a
 * delayed switch to HomeActivity. Network, load and update problems appear in dialogs whose retry
 * or continue buttons re-enter the chain at the step that stopped. The errorDialog field is shared
 * by all four dialog kinds, and the resumed flag stops the home screen from opening once the
 * activity is paused.
 */
package co.evrato.fancompanion.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.ga.GoogleAnalyticsTracker;
import co.evrato.fancompanion.ui.topics.TimeZonesHelper;
import co.evrato.fancompanion.util.DeepLinksHelper;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;
import co.evrato.mercury.MLog;
import co.evrato.mercury.config.ConfigLoader;
import co.evrato.mercury.config.UpdateChecker;
import co.evrato.mercury.selfie.ImageHelper;
import co.evrato.mercury.tools.AppTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.GooglePlayTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PlayServicesTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.adobe.mobile.Config;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import javax.inject.Inject;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.evrato.lvis.core.LViS;

/**
 * Loads the app config and the project settings, checks for updates and then opens the home screen.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Log tag that the callback classes also use, so their messages log under the splash screen's
     * name.
     */
    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Injected in onCreate; checkTimezones runs it and passes showHomeScreen as the completion
     * callback.
     */
    @Inject
    public TimeZonesHelper timeZonesHelper;

    /**
     * May be null after injection; prefetchSelfieFilters then skips all selfie work.
     */
    @Inject
    @Nullable
    public FeatureCheckerDelegate featureCheckerDelegate;

    /**
     * Created with the looper of the thread that builds the activity; it runs the delayed
     * home-screen launch.
     */
    public Handler handler = new Handler();
    /**
     * Holds whichever dialog was built most recently: error, network error, project chooser or
     * update. Each new error, network or update dialog dismisses the one held here, while the
     * chooser refuses to open over one that is showing.
     */
    public AlertDialog errorDialog;

    /**
     * True between onResume and onPause; the delayed launch in showHomeScreen checks it so that a
     * paused splash does not open HomeActivity.
     */
    public boolean resumed;

    /**
     * Set on each onResume; showHomeScreen measures elapsed time from it to keep the splash
     * visible for at least three seconds.
     */
    public long startTimeMillis;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Injects the @Inject fields ahead of super.onCreate and before any view setup.
        RMApplication.daggerComponentFactory.initAppComponent()
                                            .inject(this);

        super.onCreate(savedInstanceState);

        // Orientation is locked by device class, landscape on tablets and portrait on phones; the
        // lint suppression on onCreate covers this fixed orientation.
        if (RMApplication.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);

        setupViews();

        // Runs last in onCreate; installSecurityProvider does work only below API 21.
        installSecurityProvider(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses Adobe Mobile lifecycle collection, paired with collectLifecycleData in onResume.
        Config.pauseCollectingLifecycleData();
        // Clearing the flag makes any pending home-screen launch return without acting; the next
        // onResume restarts the whole load from the config step.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        Config.collectLifecycleData(this);

        resumed = true;

        // Resetting here makes the three-second minimum in showHomeScreen count from the latest
        // resume rather than from onCreate.
        startTimeMillis = System.currentTimeMillis();

        // The stored URL is used only if it equals one of the two built-in entries, and empty or
        // unknown values fall back to the first entry. For example, a stored value equal to the
        // second entry loads that entry, while any other string loads urls[0].
        String configUrl = PrefsTools.readString("key_project_config_url");
        // Pattern.quote is needed because split takes a regex, and a bare "|" would match the
        // empty string between every pair of characters.
        String[] urls = "https://apps.example/fc/app/static/config-prod.json|http://config.example/fc/app/static/config-prod.json".split(Pattern.quote("|"));

        if (TextUtils.isEmpty(configUrl)) {
            loadConfig(urls[0]);
        } else {
            if (Arrays.asList(urls).contains(configUrl)) {
                // use the configured url
                loadConfig(configUrl);
            } else {
                // use the default value
                loadConfig(urls[0]);
            }
        }
    }

    /**
     * SettingsLoadCallback calls this right after AppSetup.init, which supplies the Google
     * Analytics id read here. Nothing happens when the global tracker returns no GA tracker.
     */
    public final void configureAnalytics() {
        GoogleAnalyticsTracker googleAnalyticsTracker = RMApplication.sGlobalAnalyticsTracker.getGATracker();

        if (googleAnalyticsTracker != null) {
            googleAnalyticsTracker.configureTracker(AppSetup.getString("ga_id_android"));
        }
    }

    /**
     * Posted to the UI thread because two paths reach it: SettingsLoadCallback.onSuccess through
     * checkForUpdate, and the update dialog's Continue button.
     */
    public void checkTimezones() {

        runOnUiThread(() -> timeZonesHelper.checkTimezones(SplashActivity.this, this::showHomeScreen));
    }

    /**
     * Starts image prefetching, then launches HomeActivity once the rest of a three-second minimum
     * splash time has passed.
     */
    public final void showHomeScreen() {

        prefetchImages();

        // Example: 1200 ms since the last onResume gives 3000 - 1200 = 1800 ms of delay; 4000 ms
        // elapsed gives a negative value that Math.max clamps to 0.
        final long delayMillis = Math.max(3000L - (System.currentTimeMillis() - startTimeMillis), 0);

        MLog.d(TAG, "showHomeScreen delayMillis=" + delayMillis);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity was paused before the delay ran out, the launch is dropped and
                // the next onResume runs the chain again.
                if (!resumed) {
                    return;
                }
                Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                // A new, cleared task is used when a restart was requested through
                // "key_need_to_restart" or when LViS has no project; otherwise HomeActivity goes
                // on top of the current task.
                if (PrefsTools.readString("key_need_to_restart").equals("true") || LViS.getInstance().getProject() == null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                // The restart request is consumed here, so only one launch acts on it.
                PrefsTools.writeString("key_need_to_restart", String.valueOf(false));
                // pass the deep link target on to the home screen
                if (getIntent().hasExtra("target")) {
                    i.putExtra("target", getIntent().getStringExtra("target"));
                    // SINGLE_TOP lets a HomeActivity already at the top receive the target instead
                    // of a second copy being created.
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                // Set to "true" on each launch from the splash.
                PrefsTools.writeString("key_reset_grid", String.valueOf(true));
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing removes the splash, so back navigation from the home screen does not
                // return here.
                finish();
            }
        }, delayMillis);
    }

    /**
     * Warms Picasso's cache with fetch(), which downloads without a target view. Each URL passes
     * through UrlTools.fixUrl first.
     */
    public final void prefetchImages() {
        // prefetch sponsor logos
        String sponsorLogoUrl = AppSetup.getString("app_header_sponsor_logo_image");
        if (!TextUtils.isEmpty(sponsorLogoUrl)) {
            Picasso.with(this)
                    .load(UrlTools.fixUrl(sponsorLogoUrl))
                    .fetch();
        }
        // prefetch media tab icons
        for (AppSetup.Tab tab : AppSetup.getTabs()) {
            // Each tab contributes two requests, its normal icon and its selected icon.
            Picasso.with(this)
                    .load(UrlTools.fixUrl(tab.icon))
                    .fetch();
            Picasso.with(this)
                    .load(UrlTools.fixUrl(tab.selected_icon))
                    .fetch();
        }
        // prefetch reaction images
        List<List<AppSetup.Reaction>> reactionSets = AppSetup.getReactionSets();
        // Any level can be null: the set list, each inner list and each reaction are checked, and
        // the selected image is fetched only when it is present.
        if (reactionSets != null) {
            for (List<AppSetup.Reaction> reactions : reactionSets) {
                if (reactions != null) {
                    for (AppSetup.Reaction reaction : reactions) {
                        if (reaction != null) {
                            Picasso.with(this).load(UrlTools.fixUrl(reaction.image)).fetch();
                            if (reaction.image_selected != null) {
                                Picasso.with(this).load(UrlTools.fixUrl(reaction.image_selected)).fetch();
                            }
                        }
                    }
                }
            }
        }

        //prefetch selfie images
        prefetchSelfieFilters();
    }

    /**
     * Runs only when the delegate was injected, the device has a camera and the selfie-filter
     * resource flag enables the feature. The lambda is a Kotlin function, which is why it returns
     * Unit.INSTANCE.
     */
    public final void prefetchSelfieFilters() {
        if (featureCheckerDelegate != null) {
            if (featureCheckerDelegate.isDeviceSupportedAnyCamera()) {
                featureCheckerDelegate.isFeatureEnabledInResource(R.bool.theme_functionality_selfie_filters_supported_func, () -> {

                    String selfieFiltersData = AppSetup.getSelfieFiltersData();
                    if (selfieFiltersData != null) {
                        try {
                            // The data is a JSON array of objects that each need "url" and
                            // "tablet_url". A missing key throws JSONException, which ends the
                            // loop and is logged, so later entries are not fetched. For example,
                            // with three entries where the second lacks tablet_url, only the first
                            // is prefetched.
                            JSONArray jsonarray = new JSONArray(selfieFiltersData);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonObject = jsonarray.getJSONObject(i);
                                if (jsonObject != null) {
                                    String url = jsonObject.getString("url");
                                    String tablet_url = jsonObject.getString("tablet_url");
                                    // Tablets load tablet_url and phones load url, passed through
                                    // ImageHelper.fixUrl rather than UrlTools.fixUrl.
                                    Picasso.with(this)
                                           .load(ImageHelper.fixUrl(RMApplication.isTablet ? tablet_url : url))
                                           .fetch();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("json parser exception", "e = " + e.toString());
                        }
                    }
                    return Unit.INSTANCE;
                });
            }
        }
    }

    public final void setupViews() {

    }

    /**
     * Posts to the UI thread so that callbacks such as ConfigLoadCallback can call it from any
     * thread; the toast uses the application context.
     */
    public final void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupTools.showToast(getApplicationContext(), message);
            }
        });
    }

    /**
     * Builds a non-cancelable error dialog from dialog_error with the generic error text. Its
     * Retry button is its only control: it dismisses the dialog and then runs the caller's
     * listener. Nothing is shown while the activity is finishing.
     */
    public final void showErrorDialog(final OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Dismisses the dialog held in errorDialog, so the new dialog does not stack
                    // on top of it.
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    LayoutInflater inflater = getLayoutInflater();

                    builder.setCancelable(false);

                    View view = inflater.inflate(R.layout.dialog_error, null);
                    TextView titleLabel = view.findViewById(R.id.title);
                    TextView textLabel = view.findViewById(R.id.text);

                    Button button = view.findViewById(R.id.button);

                    titleLabel.setText(R.string.theme_localizable_error_string);
                    textLabel.setText(R.string.theme_localizable_generic_error_string);

                    button.setText(R.string.theme_localizable_retry_string);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();

                            listener.onClick(v);
                        }
                    });
                    builder.setView(view);

                    errorDialog = builder.create();
                    // Window settings are applied after create(), when getWindow() is available:
                    // the DialogAnimation style and a transparent background.
                    errorDialog.getWindow()
                               .getAttributes().windowAnimations = R.style.DialogAnimation;
                    errorDialog.getWindow()
                               .setBackgroundDrawableResource(R.color.transparent);
                    errorDialog.show();

                    // Tablets use the fixed tablet_dialog_width dimension, and phones use 87% of
                    // the screen width; for example, 1080 px gives (int) 939.6 = 939 px. The width
                    // is set after show() and keeps the window's current height.
                    int width;
                    if (RMApplication.isTablet) {
                        width = getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
                    } else {
                        width = (int) (DeviceTools.getDeviceMetrics(getApplicationContext()).widthPixels * 0.87);
                    }
                    errorDialog.getWindow()
                               .setLayout(width, errorDialog.getWindow()
                                                            .getAttributes().height);
                }
            }
        });
    }

    /**
     * Built the same way as showErrorDialog, but with the network error title and the no-internet
     * text; callers pass a listener that repeats the load they could not start.
     */
    public final void showNetworkErrorDialog(final OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    LayoutInflater inflater = getLayoutInflater();

                    builder.setCancelable(false);

                    View view = inflater.inflate(R.layout.dialog_error, null);
                    TextView titleLabel = view.findViewById(R.id.title);
                    TextView textLabel = view.findViewById(R.id.text);

                    Button button = view.findViewById(R.id.button);

                    titleLabel.setText(R.string.theme_localizable_network_error_string);
                    textLabel.setText(R.string.theme_localizable_error_no_internet_connection_string);

                    button.setText(R.string.theme_localizable_retry_string);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();

                            listener.onClick(v);
                        }
                    });
                    builder.setView(view);

                    errorDialog = builder.create();
                    errorDialog.getWindow()
                               .getAttributes().windowAnimations = R.style.DialogAnimation;
                    errorDialog.getWindow()
                               .setBackgroundDrawableResource(R.color.transparent);
                    errorDialog.show();

                    int width;
                    if (RMApplication.isTablet) {
                        width = getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
                    } else {
                        width = (int) (DeviceTools.getDeviceMetrics(getApplicationContext()).widthPixels * 0.87);
                    }
                    errorDialog.getWindow()
                               .setLayout(width, errorDialog.getWindow()
                                                            .getAttributes().height);
                }
            }
        });
    }

    /**
     * Lets DeepLinksHelper inspect this activity's intent. When it reports a Uri, its string form
     * is stored as the "target" extra, which chooseProject and showHomeScreen later read. The
     * caller's observer is then notified with null arguments whether or not a link arrived.
     */
    public final void handleDeepLink(final Observer observer) {
        DeepLinksHelper.receiveDeepLink(this, getIntent(), new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // keep the received deep link as the target for the home screen
                if (data != null) {
                    // Assumes the helper delivers a Uri; any other non-null type throws
                    // ClassCastException.
                    Uri uri = (Uri) data;
                    getIntent().putExtra("target", uri.toString());
                }
                observer.update(null, null);
            }
        });
    }

    /**
     * Entry point of each config load attempt. When offline, it shows the network dialog, whose
     * retry calls loadConfig again with the same URL, and returns without contacting the loader.
     * Otherwise the result arrives in a ConfigLoadCallback bound to this URL.
     */
    public final void loadConfig(final String url) {

        MLog.d(TAG, "loadConfig url=" + url);

        if (!NetworkTools.isConnected(this)) {
            showNetworkErrorDialog(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadConfig(url);
                }
            });
            return;
        }

        ConfigLoader.loadConfig(url, new ConfigLoadCallback(this, url));
    }

    /**
     * Picks the project to load from the config. A single project is loaded directly, and several
     * are matched against the deep link's projectId. An empty list only shows a toast, leaving the
     * splash with no next step.
     */
    public final void chooseProject(co.evrato.mercury.config.Config config) {
        MLog.d(TAG, "chooseProject");

        if (config.lvis.projects.size() > 0) {
            if (config.lvis.projects.size() == 1) { // only one project in config
                loadProjectSettings(config.lvis.projects.get(0));
            } else if (getIntent() != null) {  // more than one project in config
                if(getIntent().getStringExtra("target") != null) {
                    String dataString = getIntent().getStringExtra("target");
                    if (dataString != null) {
                        // handleDeepLink stored the Uri in its encoded string form, so it is
                        // decoded before the projectId parameter is read. For example, a target
                        // whose projectId equals one project's uuid loads that project without
                        // showing the chooser.
                        dataString = Uri.decode(dataString);

                        String projectId = DeepLinksHelper.getUrlParameter(dataString, "projectId");
                        Log.d(TAG, "projectId from intent: " + projectId);
                        if (projectId != null) {
                            for (co.evrato.mercury.config.Config.LViS.Project project : config.lvis.projects)
                                if (project.uuid.equals(projectId)) {
                                    loadProjectSettings(project);
                                    return;
                                }
                        }
                    }
                }
                // Reached when there is no target, no projectId parameter, or no project uuid
                // matches it.
                showProjectChooser(config.lvis.projects);
            } else {
                // choose a project
                showProjectChooser(config.lvis.projects);
            }
        } else {
            showToast(getString(R.string.theme_localizable_generic_error_string) + "\nNo projects to choose");
        }
    }

    /**
     * Shows a non-cancelable list of all projects, with name, uuid and host on each row; tapping a
     * row dismisses the list and loads that project's settings. Nothing is shown while a dialog
     * held in errorDialog is visible. Any exception raised while building the list is printed and
     * swallowed.
     */
    public final void showProjectChooser(final List<co.evrato.mercury.config.Config.LViS.Project> projects) {
        MLog.d(TAG, "showProjectChooser");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (!isFinishing()) {
                        if (errorDialog != null && errorDialog.isShowing()) {
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                        builder.setCancelable(false);
                        // setAdapter gets a null click listener because each row view installs its
                        // own listener in getView.
                        builder.setAdapter(new ArrayAdapter<co.evrato.mercury.config.Config.LViS.Project>(SplashActivity.this, R.layout.three_line_list_item, projects) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final co.evrato.mercury.config.Config.LViS.Project project = projects.get(position);

                                View view = convertView;
                                // Rows are recycled: a convertView is reused, and a new row is
                                // inflated only when none is passed in.
                                if (view == null) {
                                    view = LayoutInflater.from(getContext())
                                            .inflate(R.layout.three_line_list_item, null);
                                }

                                ((TextView) view.findViewById(R.id.text1)).setText(project.name);
                                ((TextView) view.findViewById(R.id.text2)).setText(project.uuid);
                                ((TextView) view.findViewById(R.id.text3)).setText(project.host);

                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        errorDialog.dismiss();

                                        loadProjectSettings(project);
                                    }
                                });

                                return view;
                            }
                        }, null);

                        errorDialog = builder.create();
                        errorDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like loadConfig, it shows the network dialog with a same-project retry when offline.
     * Otherwise it sets the project on LViS and loads settings, with the result handled by
     * SettingsLoadCallback.
     */
    public final void loadProjectSettings(final co.evrato.mercury.config.Config.LViS.Project project) {
        MLog.d(TAG, "loadSettings project=" + project.name);

        if (!NetworkTools.isConnected(this)) {
            showNetworkErrorDialog(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadProjectSettings(project);
                }
            });
            return;
        }

        // The project's host and uuid are set on the LViS singleton before loadSettings is called;
        // showHomeScreen later checks getProject() when choosing whether to clear the task.
        LViS.getInstance()
            .setProject(
                    project.host,
                    project.uuid);

        LViS.getInstance()
            .loadSettings(new SettingsLoadCallback(this, project));
    }

    /**
     * Decides between showing the update dialog and continuing to the timezone check.
     */
    public final void checkForUpdate() {
        MLog.d(TAG, "checkForUpdate");

        //get the version of the current application
        String appVersionName = AppTools.getAppVersion(this)
                                        .split("-")[0];

        //get the data needed
        String minAppVersion = AppSetup.getString("android_min_version");
        String minAppVersionUpgradeCTA = AppSetup.getString("min_version_upgrade_cta");
        String recAppVersion = AppSetup.getString("android_recommended_version");
        String recAppVersionUpgradeCTA = AppSetup.getString("recommended_version_upgrade_cta");


        final String updateMsg;
        // appVersionName is the app version up to its first "-", so "2.4.1-beta" becomes "2.4.1".
        // UpdateChecker compares it with the minimum and recommended versions from AppSetup.
        final UpdateChecker.UpdateStatus status = UpdateChecker.checkForUpdate(appVersionName,
                minAppVersion,
                recAppVersion);

        //check if we need to inform theuser

        switch (status) {
            case MUST_UPDATE:
                updateMsg = minAppVersionUpgradeCTA;
                break;
            case SHOULD_UPDATE:
                updateMsg = recAppVersionUpgradeCTA;
                break;
            default:
                updateMsg = null;
        }


        // A null message skips the dialog and goes straight to the timezone check. This covers
        // statuses other than MUST_UPDATE and SHOULD_UPDATE, and also those two statuses when
        // AppSetup lacks the matching text.
        if (updateMsg != null) {
            showUpdateDialog(updateMsg, status);
        } else {
            checkTimezones();
        }
    }

    /**
     * Shows a non-cancelable dialog with the message from AppSetup. The Update button calls
     * GooglePlayTools.openInGooglePlay and closes the dialog without continuing the flow.
     */
    public final void showUpdateDialog(final String updateMsg, final UpdateChecker.UpdateStatus status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (!isFinishing()) {
                        if (errorDialog != null) {
                            errorDialog.dismiss();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.DialogTheme);

                        builder.setMessage(updateMsg);
                        builder.setCancelable(false);

                        builder.setPositiveButton(R.string.theme_localizable_update_string,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog,
                                                        final int id) {
                                        GooglePlayTools.openInGooglePlay(SplashActivity.this);
                                        dialog.cancel();
                                    }
                                });

                        // Under MUST_UPDATE the second button is Close, which finishes the
                        // activity; otherwise it is Continue, which proceeds to checkTimezones.
                        if (status == UpdateChecker.UpdateStatus.MUST_UPDATE) {
                            builder.setNegativeButton(R.string.theme_localizable_close_string,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog,
                                                            final int id) {
                                            dialog.cancel();
                                            finish();
                                        }
                                    });
                        } else {
                            builder.setNegativeButton(R.string.theme_localizable_continue_string,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog,
                                                            final int id) {
                                            dialog.cancel();
                                            checkTimezones();
                                        }
                                    });
                        }

                        errorDialog = builder.create();
                        errorDialog.show();
                    }
                } catch (Exception e) {
                    // A failure while building or showing the dialog is printed, and no further
                    // step of the flow runs from here.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Below API 21 it asks Google Play services' ProviderInstaller to update the security
     * provider; on newer versions it does nothing.
     */
    public final void installSecurityProvider(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeeded(activity);
            } catch (GooglePlayServicesRepairableException e) {
                // A repairable failure is handed to PlayServicesTools.isPlayServicesInstalled, and
                // its result is ignored. An unavailable Play services is only logged, and onCreate
                // continues in both cases.
                PlayServicesTools.isPlayServicesInstalled(activity);
            } catch (GooglePlayServicesNotAvailableException e) {
                MLog.e("SecurityException", "Google Play Services not available.");
            }
        }
    }
}
