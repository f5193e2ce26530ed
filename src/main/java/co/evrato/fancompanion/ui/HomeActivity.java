/*
 * Hosts the app's main tabbed screen: it builds one fragment per configured tab, puts them in a
 * pager driven by a phone tab bar or a tablet tab column, and feeds them events from the LViS
 * connection. onCreate runs a fixed sequence: filter tabs, create fragments, build header and
 * pager, open LViS, then handle the launch intent. LViS callbacks are reposted to the main thread
 * before they refresh the latest, live and vote fragments. Deep links from intents, local
 * broadcasts and activity results all pass through openAnyURI into handleDeepLink. Back presses
 * walk a chain of per-fragment handlers, and a cookie popup followed by a birth-date age gate
 * decides which header sponsor logo and link are used.
 */
package co.evrato.fancompanion.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.ReactBridge;
import co.evrato.fancompanion.react.core.ReactFragmentActivity;
import co.evrato.fancompanion.react.ui.AppleMusicFragment;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.BuzzerFragment;
import co.evrato.fancompanion.react.ui.ChallengeResultsFragment;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.fancompanion.ui.agegate.ChoseDateAgeGateDialog;
import co.evrato.fancompanion.ui.navigation.competition.CompetitionFragment;
import co.evrato.fancompanion.ui.navigation.developer.DevMenuHelper;
import co.evrato.fancompanion.ui.navigation.latest.ILatestScreen;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.latest.utils.LatestHelper;
import co.evrato.fancompanion.ui.navigation.live.LiveFragment;
import co.evrato.fancompanion.ui.navigation.menu.MenuFragment;
import co.evrato.fancompanion.ui.navigation.menu.MenuItemFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicFragment;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;
import co.evrato.fancompanion.ui.views.BaseAlertDialog;
import co.evrato.fancompanion.ui.views.CookiePopup;
import co.evrato.fancompanion.ui.views.DatePickerAgeGateDialog;
import co.evrato.fancompanion.ui.views.ReconnectionView;
import co.evrato.fancompanion.util.BuzzerHelper;
import co.evrato.fancompanion.util.DateTimeDelegate;
import co.evrato.fancompanion.util.DeepLinksHelper;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.fragm.SimpleWebViewFragment;
import co.evrato.mercury.fragm.TextFragment;
import co.evrato.mercury.selfie.SelfieActivity;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.util.OrientationManager;
import co.evrato.mercury.views.VerticalViewPager;
import co.evrato.showstores.IShopActivity;
import co.evrato.showstores.IShopListener;
import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.helper.ShopDeepLinkHandler;
import co.evrato.showstores.model.ShopTab;
import co.evrato.showstores.ui.shop.BaseShopWebViewFragment;
import co.evrato.showstores.ui.shop.ShopFragment;

import com.adobe.mobile.Config;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.sybenor.android.sdk.TectonicSettingsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Unit;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

import static co.evrato.fancompanion.RMApplication.sGlobalAnalyticsTracker;

public class HomeActivity extends ReactFragmentActivity implements IShopActivity {
	/**
	 * Header button states for setHeaderAction: SELFIE and BACK each show one button, while NONE
	 * and HIDE both end with every button hidden, because setHeaderAction hides both buttons
	 * before switching.
	 */
	public enum HeaderAction {
		BACK,
		SELFIE,
		NONE,
		HIDE,
	}

	/**
	 * Tab type string matched in createTabFragments; isCurrentTab can compare against it.
	 */
	public static final String LATEST_TAB_TYPE = "latest";

	public static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Pager positions of the special tabs, or -1 when the filtered tab list has none of that type.
	 * They are static, so every instance shares them; createTabFragments resets all six to -1
	 * before scanning. The values are only valid while tabs and tabFragments keep the same order.
	 */
	public static int latestTabIndex = -1;
	public static int liveTabIndex = -1;
	public static int voteTabIndex = -1;
	public static int musicTabIndex = -1;
	public static int buzzerTabIndex = -1;
	public static int moreTabIndex = -1;

	/**
	 * Dialog shown by showNetworkErrorDialog or showNotificationDialog; each of those dismisses
	 * the previous one first, so only the newest is tracked here.
	 */
	public AlertDialog currentDialog;
	public TextView voteTitleView;
	public String voteCaption;
	public String voteOpenText;
	public View liveIndicator;
	public View backButton;
	@Nullable
	public View selfieButton = null;
	/**
	 * One fragment per entry of tabs, in the same order. TabPagerAdapter serves getItem from this
	 * list but takes getCount from tabs, so the two lists must line up.
	 */
	public List<Fragment> tabFragments = new ArrayList<>();
	/**
	 * Created while the activity is constructed, which happens on the main thread, so blinkTask
	 * runs there and may edit the vote tab title.
	 */
	public Handler blinkHandler = new Handler();
	public boolean voteOpenBlinking = false;
	/**
	 * Position of the active screen; it is sent as a string to the React bridge and returned by
	 * getCurrentScreen.
	 */
	public int currentTab = 0;
	public int activeTabColor = 0;
	public int inactiveTabColor = 0;
	/**
	 * Sent to React as is_gp in getAppSpecificOptions; nothing in this class changes it.
	 */
	public boolean primaryConfig = true;
	public String deepLink;
	/**
	 * Preference key whose true value records that the cookie popup was accepted; onCreate skips
	 * the popup once it is set.
	 */
	public String cookiePrefKey =  "CookieEnabled";
	public ChoseDateAgeGateDialog ageGateDialog = null;
	public AlertDialog baseAlertDialog = null;
	public DatePickerAgeGateDialog datePickerDialog = null;
	public DateTimeDelegate dateTimeDelegate = new DateTimeDelegate();
	/**
	 * selectedDate is the birth date chosen in the age gate, and minAdultDate is the cutoff from
	 * computeMinAdultDate. handleAgeGateDate counts a birth date on or before the cutoff as adult.
	 */
	public Calendar selectedDate = null;
	public Calendar minAdultDate = null;

	public CookiePopup cookiePopup;
	public ReconnectionView reconnectionView;
	public IShopListener shopListener;
	public VerticalViewPager viewPager;
	public DevMenuHelper devMenuHelper;
	public TabLayout tabLayout;
	public LinearLayout tabletTabsLayout;
	/**
	 * True between onResume and onPause; handleDeepLink does nothing while this is false.
	 */
	public boolean resumed;
	public List<AppSetup.Tab> tabs;
	@Inject
	public TopicsHelper topicsHelper;

	/**
	 * Turns a local ACTION_RECEIVE_MESSAGE broadcast into a dialog. It is registered in onResume
	 * and unregistered in onPause, so messages only appear while this screen is in front. A
	 * broadcast needs both body and target; title may be absent. Tapping OK stores target as the
	 * deep link and opens it through openAnyURI.
	 */
	public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String title = intent.getStringExtra("title");
			final String body = intent.getStringExtra("body");
			final String target = intent.getStringExtra("target");

			if (body != null && target != null) {
				if (!isFinishing()) {
					showNotification(HomeActivity.this, title, body, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setDeepLink(HomeActivity.this, target);
							openAnyURI(getDeepLink(HomeActivity.this));
						}
					});
				}
			}
		}
	};
	public Handler devMenuHandler = new Handler();
	/**
	 * Rebuilds the connection after the dev menu changes topic subscriptions. It closes LViS,
	 * tells the vote fragment it is offline, refreshes the adapter and rebuilds the tabs at the
	 * page the user was on, then reopens LViS. tabChangeSuppressed is set first so that the tab
	 * selection fired by initTabs neither closes the dev menu nor refreshes the header.
	 */
	public Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			tabChangeSuppressed = true;
			int currentPos = getViewPager(HomeActivity.this).getCurrentItem();
			LViS.getInstance().close();
			IEvratoVote voteFragment = getEvratoVoteFragment();
			if (voteFragment != null) {
				voteFragment.onConnectionChanged(false);
			}
			if (getViewPager(HomeActivity.this).getAdapter() != null) {
				getViewPager(HomeActivity.this).getAdapter().notifyDataSetChanged();
				initTabs(HomeActivity.this, currentPos);
			}
			startLViS(HomeActivity.this);
		}
	};
	/**
	 * Set by reconnectTask and cleared in updateLatestEvents once LViS delivers events again.
	 * While it is true, the tab listeners skip closing the dev menu and refreshing the header, and
	 * the flag is also passed on to the latest screen's setEvents.
	 */
	public boolean tabChangeSuppressed;
	/**
	 * Maps analytics broadcasts from the selfie screen to tracker events by action key, with the
	 * filter name attached. An empty or unknown action is ignored. The receiver is registered and
	 * unregistered only behind the selfie feature check.
	 */
	public BroadcastReceiver selfieAnalyticsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("ANALYTICS_ACTION_KEY");
			String filterName = intent.getStringExtra("ANALYTICS_FILTER_NAME_KEY");
			if (!TextUtils.isEmpty(action)) {
				switch (action) {
					case "ANALYTICS_ACTION_FILTER_SELECTION":
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getSelfieFiltersFilterSelection(filterName));
						break;
					case "ANALYTICS_ACTION_SAVE":
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getSelfieFiltersSave(filterName));
						break;
					case "ANALYTICS_ACTION_SHARE":
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getSelfieFiltersShare(filterName));
						break;
				}
			}
		}
	};
	public TectonicFragment tectonicFragment = null;
	public OrientationManager orientationManager;

	/**
	 * Picks the header sponsor logo. With the age gate on (the setting is true and the theme flag
	 * allows it), only users recorded as legal age get the normal logo and everyone else gets the
	 * age gate logo; with the gate off, the normal logo is used. Nothing loads when both settings
	 * are empty. Tablets use their own logo view.
	 */
	public final void loadHeaderSponsorLogo() {
		final String headerSponsor = AppSetup.getString("app_header_sponsor_logo_image");
		final String headerAgeGateSponsor = AppSetup.getString("age_gate_header_sponsor_logo_image");
		if (!TextUtils.isEmpty(headerSponsor) || !TextUtils.isEmpty(headerAgeGateSponsor)) {
			ImageView sponsorLogoImageView = RMApplication.isTablet ? (ImageView)findViewById(R.id.header_sponsor_logo_tablet)
					: (ImageView)findViewById(R.id.header_sponsor_logo);
			boolean age_gate_enabled = AppSetup.getString("age_gate_enabled").equals("true")
					&& getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func);
			if (age_gate_enabled) {
				if (advertisingDelegate != null && advertisingDelegate.isUserLegalAge()) {
					loadImage(sponsorLogoImageView, UrlTools.fixUrl(headerSponsor));
				} else {
					loadImage(sponsorLogoImageView, UrlTools.fixUrl(headerAgeGateSponsor));
				}
			} else {
				loadImage(sponsorLogoImageView, UrlTools.fixUrl(headerSponsor));
			}
		}
	}
	/**
	 * Scroll distance gathered toward the next header show or hide switch in onScrolledVertically.
	 */
	public int scrollAccumulator = 0;
	public boolean headerShown = true;
	/**
	 * When true, dispatchTouchEvent drops every touch on this window; it is set through
	 * setNavigationEnabled.
	 */
	public boolean navigationDisabled = false;

	/**
	 * Swaps the vote tab title between the open text and its caption once a second, rescheduling
	 * itself on each run. It stops rescheduling when there is no vote tab; otherwise it keeps
	 * running until stopOpenVoteTimer clears the handler.
	 */
	public Runnable blinkTask = new Runnable() {
		@Override
		public void run() {
			if (getVoteTabIndex() != -1) {
				voteOpenBlinking = !voteOpenBlinking;
				voteTitleView.setText(voteOpenBlinking ? voteOpenText : voteCaption);
				getBlinkHandler(HomeActivity.this).postDelayed(getBlinkTask(HomeActivity.this), 1000);
			}
		}
	};

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injects topicsHelper, which the event filters, the dev menu and deep link handling all
		// rely on.
		RMApplication.daggerComponentFactory.initAppComponent().inject(this);
		super.onCreate(savedInstanceState);
		// Close any already opened Lvis
		LViS.getInstance().close();
		// A fresh start with loaded settings builds the screen. A recreation from saved state, or
		// a start with empty settings, restarts from SplashActivity instead of rebuilding here.
		if (savedInstanceState == null && !AppSetup.isEmpty()) {

			if (RMApplication.isTablet) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			setContentView(R.layout.activity_home);

			setVideoEnded(false);

			activeTabColor = ContextCompat
					.getColor(this, R.color.theme_global_bottom_nav_text_active_colour);
			inactiveTabColor = ContextCompat
					.getColor(this, R.color.theme_global_bottom_nav_text_normal_colour);

			reconnectionView = (ReconnectionView) findViewById(R.id.reconnection_view);
			// Order matters here. Tabs are filtered before fragments are created, so fragment
			// positions match tab positions. Fragments exist before setupHeader sizes the pager
			// and reads the live and vote indices. The header is built before LViS callbacks start
			// refreshing fragments.
			List<AppSetup.Tab> tabs = AppSetup.getTabs();
			filterTabs(tabs);
			this.tabs = tabs;
			initDevMenu();
			createTabFragments();
			setupHeader();

			openLViS();
			// A deep link in the launch intent is handled the same way as one in a later intent.
			onNewIntent(getIntent());
			enableOrientationListener();
			setupShop();

			// The selfie analytics receiver is registered only when a camera exists and the theme
			// enables selfie filters; onDestroy unregisters it under the same check.
			if (featureCheckerDelegate != null && featureCheckerDelegate.isDeviceSupportedAnyCamera()) {
				featureCheckerDelegate.isFeatureEnabledInResource(R.bool.theme_functionality_selfie_filters_supported_func, () -> {
					LocalBroadcastManager.getInstance(this).registerReceiver(selfieAnalyticsReceiver, new IntentFilter("ACTION_ANALYTICS"));
					return Unit.INSTANCE;
				});
			}

			// Shows the cookie popup until it has been accepted. After acceptance, or when the
			// policy is off, the flow goes straight to the age gate step; dismissing the popup
			// leads to the same handleCookieDismissed.
			boolean isCookieEnabled = AppSetup.getString("cookie_policy_enabled").equals("true");
			Boolean isAgreeCookiesClicked = PrefsTools.readBoolean(cookiePrefKey);

			if (isCookieEnabled && !isAgreeCookiesClicked) {
				showCookiePopup();
			} else {
				handleCookieDismissed();
			}

			cacheSoundAnimation();
		} else {
			restart();
		}
	}

	/**
	 * Downloads the sound animation named in the settings into the cache directory ahead of use.
	 */
	public final void cacheSoundAnimation () {
		String emojiURL = AppSetup.getString("sound_animation_uri");
		HttpTools.downloadAndCache(getCacheDir(), emojiURL);
	}

	/**
	 * Reads device orientation from the sensor at normal rate and forwards each new orientation
	 * name to the React bridge when one exists; onDestroy disables the listener.
	 */
	public final void enableOrientationListener() {
		orientationManager = new OrientationManager(this, SensorManager.SENSOR_DELAY_NORMAL, new OrientationManager.OrientationListener() {
			@Override
			public void onOrientationChange(String newOrientation) {
				ReactBridge reactBridge = RMApplication.reactBridge;
				if ((reactBridge != null)) {
					reactBridge.sendOrientationChanged(newOrientation);
				}
			}
		});
		orientationManager.enable();
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialogs the activity still holds before it goes away.
		if (ageGateDialog != null) {
			ageGateDialog.dismiss();
		}
		if (datePickerDialog != null) {
			datePickerDialog.dismiss();
		}
		if (baseAlertDialog != null) {
			baseAlertDialog.dismiss();
		}
		if (tectonicFragment != null) {
			tectonicFragment = null;
		}
		PromoteBuzzerHelper.INSTANCE.dismiss();
		if (orientationManager != null) {
			orientationManager.disable();
		}
		super.onDestroy();

		MLog.d(TAG, "onDestroy");

		// Unregisters the selfie receiver under the same camera and feature check that registered
		// it in onCreate.
		if (featureCheckerDelegate != null && featureCheckerDelegate.isDeviceSupportedAnyCamera()) {
			featureCheckerDelegate.isFeatureEnabledInResource(R.bool.theme_functionality_selfie_filters_supported_func, () -> {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(selfieAnalyticsReceiver);
				return Unit.INSTANCE;
			});
		}
	}

	/**
	 * These static accessors take the activity explicitly and read or write its fields or call its
	 * methods; the anonymous listeners and runnables in this class use them with
	 * HomeActivity.this.
	 */
	public static String getTag() {
		return TAG;
	}

	public static int getLatestTabIndex() {
		return latestTabIndex;
	}

	public static int getMoreTabIndex() {
		return moreTabIndex;
	}

	public static int getVoteTabIndex() {
		return voteTabIndex;
	}

	public static String getDeepLink(HomeActivity activity) {
		return activity.deepLink;
	}

	public static int getCurrentTab(HomeActivity activity) {
		return activity.currentTab;
	}

	public static int getActiveTabColor(HomeActivity activity) {
		return activity.activeTabColor;
	}

	public static TabLayout getTabLayout(HomeActivity activity) {
		return activity.tabLayout;
	}

	public static void refreshHeader(HomeActivity activity) {
		activity.updateHeaderAction();
	}

	public static int getInactiveTabColor(HomeActivity activity) {
		return activity.inactiveTabColor;
	}

	public static LinearLayout getTabletTabsLayout(HomeActivity activity) {
		return activity.tabletTabsLayout;
	}

	public static void refreshVoteEvents(HomeActivity activity) {
		activity.refreshVoteEventsNow();
	}

	public static VerticalViewPager getViewPager(HomeActivity activity) {
		return activity.viewPager;
	}

	public static void refreshLiveEvents(HomeActivity activity) {
		activity.refreshLiveEventsNow();
	}

	public static void scheduleDeepLinkOpen(HomeActivity activity) {
		activity.openDeepLinkLater();
	}

	public static AppleMusicFragment getMusicFragment(HomeActivity activity) {
		return activity.getMusicFragment();
	}

	public static ReconnectionView getReconnectionView(HomeActivity activity) {
		return activity.reconnectionView;
	}

	public static IShopListener getShopListener(HomeActivity activity) {
		return activity.shopListener;
	}

	public static void reloadSimpleWebViews(HomeActivity activity) {
		activity.reloadSimpleWebViewsNow();
	}

	public static boolean isHomeVisible(HomeActivity activity) {
		return activity.resumed;
	}

	public static String getVoteOpenText(HomeActivity activity) {
		return activity.voteOpenText;
	}

	public static String getVoteCaption(HomeActivity activity) {
		return activity.voteCaption;
	}

	public static TextView getVoteTitleView(HomeActivity activity) {
		return activity.voteTitleView;
	}

	public static Runnable getBlinkTask(HomeActivity activity) {
		return activity.blinkTask;
	}

	public static Handler getBlinkHandler(HomeActivity activity) {
		return activity.blinkHandler;
	}

	public static View getLiveIndicator(HomeActivity activity) {
		return activity.liveIndicator;
	}

	/**
	 * Reopens LViS; it is also the retry action of the network error dialog.
	 */
	public static void startLViS(HomeActivity activity) {
		activity.openLViS();
	}

	public static AlertDialog getCurrentDialog(HomeActivity activity) {
		return activity.currentDialog;
	}

	public static List<AppSetup.Tab> getTabList(HomeActivity activity) {
		return activity.tabs;
	}

	public static String setDeepLink(HomeActivity activity, String deepLink) {
		activity.deepLink = deepLink;
		return deepLink;
	}

	public static void selectTabletTab(HomeActivity activity, int index) {
		activity.updateTabletTabIcons(index);
	}

	public static void initTabs(HomeActivity activity, int index) {
		activity.setupTabs(index);
	}

	public static void showNotification(HomeActivity activity, String title, String message, View.OnClickListener onOkClick) {
		activity.showNotificationDialog(title, message, onOkClick);
	}

	public static int setCurrentTab(HomeActivity activity, int index) {
		activity.currentTab = index;
		return index;
	}

	public static void refreshLatestScreen(HomeActivity activity, boolean reinit) {
		activity.updateLatestEvents(reinit);
	}

	public static void showEvent(HomeActivity activity, Event event) {
		activity.setLatestEvent(event);
	}

	public static AlertDialog setCurrentDialog(HomeActivity activity, AlertDialog dialog) {
		activity.currentDialog = dialog;
		return dialog;
	}

	/**
	 * Resume steps in order: lifecycle data collection, a pending video-ended flag, the message
	 * receiver, then two preference flags. key_need_to_restart is written true by the LViS
	 * onSettingsChanged callback, and it makes this resume close LViS and restart through
	 * SplashActivity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Config.collectLifecycleData(this);
		resumed = true;
		// A video that ended while the screen was away opens the recommended video fragment once;
		// the flag is cleared first, so a later resume does not repeat it.
		if (isVideoEnded() && getLatestFragment() != null) {
			setVideoEnded(false);
			getLatestFragment().showRecommendedVideoFragment();
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("ACTION_RECEIVE_MESSAGE"));

		if (PrefsTools.readString("key_need_to_restart").equals("true")) {
			LViS.getInstance().close();
			restart();
		}
		// key_reset_grid clears the latest screen's tag filter once and is then written back as
		// false.
		if (PrefsTools.readString("key_reset_grid").equals("true") && getLatestFragment() != null) {
			getLatestFragment().setTag(null);
			PrefsTools.writeString("key_reset_grid", String.valueOf(false));
		}

		// Tracks which screen is showing: the latest tab reports a discover or grid view, and
		// other tabs report their lowercase caption.
		if (viewPager != null) {
			String currentTabName = tabs.get(viewPager.getCurrentItem()).caption.toLowerCase();
			if (viewPager.getCurrentItem() == latestTabIndex) {
				if ((getLatestFragment() != null) && (getLatestFragment().isDiscoverTabOpen())) {
					sGlobalAnalyticsTracker.track(AnalyticsTracking.getDiscoverView());
				} else {
					sGlobalAnalyticsTracker.track(AnalyticsTracking.getGridView());
				}
			} else {
				sGlobalAnalyticsTracker.track(AnalyticsTracking.getNav(currentTabName));
			}
		}
		sGlobalAnalyticsTracker.track(AnalyticsTracking.getHeaderSponsorImpression());
	}

	@Override
	public void onStart() {
		super.onStart();
		// The activity is about to become visible.
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		resumed = false;
		super.onPause();
		Config.pauseCollectingLifecycleData();
	}

	/**
	 * A target extra becomes the stored deep link, which opens 500 ms later through a handler on
	 * the thread that delivered the intent.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		MLog.d(TAG, "onNewIntent intent=" + intent);
		if (intent != null && intent.hasExtra("target")) {
			deepLink = intent.getStringExtra("target");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					openAnyURI(getDeepLink(HomeActivity.this));
				}
			}, 500);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 33 matches the one passed to openTectonicSettingsApp in openMenuItem; an OK
		// result hands its data to the settings manager.
		if (resultCode == Activity.RESULT_OK && requestCode == 33) {
			TectonicSettingsManager.overrideTectonicSettings(this, data);
		}
		// When a player screen returns a deep link result, its URL is stored and opened 500 ms
		// later through openAnyURI.
		if(resultCode == PlayerLayerActivity.RESULT_DEEP_LINK_CODE)
		{
			deepLink = data.getStringExtra(PlayerLayerActivity.KEY_URL);
			new Handler().postDelayed(()-> {
				openAnyURI(deepLink);
			}, 500);
		}
		// Every attached fragment then receives the same result, not only the one that started the
		// request.
		if(getSupportFragmentManager().getFragments() != null) {
			for(Fragment fragment : getSupportFragmentManager().getFragments()) {
				if(fragment != null)
					fragment.onActivityResult(requestCode,resultCode,data);
			}
		}
	}

	/**
	 * Back runs a fixed chain, and the first handler that consumes the press ends it. Order:
	 * webview history and the menu child, the dev menu, an open menu item (which also resets the
	 * tab highlight), the latest-tab overlays, the latest screen itself, the music child stack,
	 * then the shop. If nothing consumes it, the task moves to the background instead of
	 * finishing. Any exception in the chain finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (handleWebviewBack() ||
					closeMenuItemChildFragment()) {
				return;
			}
			if (devMenuHelper.closeDevMenu()) {
				updateHeaderAction();
				return;
			}
			if (closeMenuItemFragment()) {
				setTabSelected(false);
				return;
			}
			if (handleGtlBack() ||
					handleSstoBack() ||
					handleFilterBack() ||
					handleLatestChildBack() ||
					handleSeeAllBack() ||
					handleRecommendedBack() ||
					handleTabletBack()) {
				return;
			}
			ILatestScreen latestFragment = getILatestFragment();
			if (latestFragment != null && latestFragment.onBackPressed()) {
				return;
			}
			if (popMusicChildFragment()) {
				return;
			}
			if (handleShopBack()) {
				return;
			}
			moveTaskToBack(true);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super drops the touch, so no view in the window receives
		// it.
		if (navigationDisabled) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Serves the tab fragments to the pager. getItem reads tabFragments while getCount reads tabs,
	 * so the two lists must have the same size and order.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getTabFragments().get(position);
		}

		@Override
		public int getCount() {
			return getTabs().size();
		}

		/**
		 * Builds the phone tab view with its caption and unselected icon; the selection listener
		 * in setupTabs later swaps in selected_icon and the tab colours.
		 */
		public View getTabView(int position) {
			final View v = FrameLayout.inflate(HomeActivity.this, R.layout.view_tab_phone, null);
			TextView title = (TextView)v.findViewById(R.id.title);
			title.setText(getTabs().get(position).caption);

			ImageView icon = (ImageView)v.findViewById(R.id.icon);
			Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(position).icon)).into(icon);
			return v;
		}
	}

	// region API

	public void changeLiveTabIndicatorVisibility(final boolean visible) {
		// This can be called from any thread because the visibility change is posted to the UI
		// thread. It does nothing until setupHeader has found the live tab's indicator.
		if (liveTabIndex != -1 && liveIndicator != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getLiveIndicator(HomeActivity.this).setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	/**
	 * Resets the header for the selected tab: back while the latest tab has an inner element open,
	 * selfie otherwise, and both hidden on other tabs. It returns false, so onBackPressed
	 * continues to the next handler.
	 */
	public boolean closeMenuItemChildFragment() {
		getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		setHeaderAction(HeaderAction.HIDE);
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		if (currentFragment instanceof LatestFragment) {
			if (((LatestFragment)currentFragment).isAnyInnerElementOpened()) {
				setHeaderAction(HeaderAction.BACK);
			} else {
				setHeaderAction(HeaderAction.SELFIE);
			}
		}
		return false;
	}

	/**
	 * Pops the back stack when a MenuItemFragment is in the container, refreshes the header, and
	 * reports whether it did so. Exceptions are printed and treated as nothing closed.
	 */
	public boolean closeMenuItemFragment() {
		try {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment instanceof MenuItemFragment) {
				getSupportFragmentManager().popBackStack();
				updateHeaderAction();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Options sent to React. is_secret is true only when the hidden-elements preference is exactly
	 * the string true.
	 */
	public JsonObject getAppSpecificOptions() {
		JsonObject opts = new JsonObject();
		opts.addProperty("is_tablet", RMApplication.isTablet);
		opts.addProperty("is_gp", primaryConfig);
		opts.addProperty("project_id", LViS.getInstance().getProjectUuid());
		opts.addProperty("is_secret", "true".equals(PrefsTools.readString("key_menu_show_hidden_elements")));
		return opts;
	}

	public Fragment getCurrentFragment() {
		return tabFragments.get(tabLayout.getSelectedTabPosition());
	}

	/**
	 * Uses the same string form as the value sent to the React bridge on screen changes.
	 */
	public String getCurrentScreen() {
		return String.valueOf(currentTab);
	}

	/**
	 * Returns the first tab fragment that implements ILatestScreen, or null when no tab provides
	 * one.
	 */
	public ILatestScreen getILatestFragment() {
		for (Fragment fragment : tabFragments) {
			if (fragment instanceof ILatestScreen) {
				return (ILatestScreen)fragment;
			}
		}
		return null;
	}

	/**
	 * Searches every fragment attached to the activity's manager, not only the tab fragments.
	 */
	@Nullable
	public ShopFragment getShopFragment() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ShopFragment) {
				return (ShopFragment)fragment;
			}
		}
		return null;
	}

	/**
	 * The latest and 24+ events on subscribed topics, sorted by LatestHelper.
	 */
	public List<Event> getLatestEvents() {
		List<Event> allEvents = LViS.getInstance().getAllEvents();
		List<Event> result = new ArrayList<>();
		for (Event event : allEvents) {
			if (LViSBridge.isLatestEvent(event) || LViSBridge.isLatest24PlusEvent(event)) {
				result.add(event);
			}
		}
		// Topic filtering runs after the type filter and sorting runs last, so the sort only sees
		// events on followed topics.
		result = topicsHelper.filterEvents(result);
		LatestHelper.sortLatestEventsByDuration(result);
		return result;
	}

	public LatestFragment getLatestFragment() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LatestFragment) {
				return (LatestFragment)fragment;
			}
		}
		return null;
	}

	/**
	 * Reports open when the last event in the filtered live list is ACTIVE; an empty list or any
	 * other state gives closed. Example: with three live events whose last one is ACTIVE, the
	 * label is open even if the earlier two have ended.
	 */
	public String getLiveEventLabel() {
		List<Event> liveEvents = getLiveEvents();
		if (liveEvents.size() > 0 && liveEvents.get(liveEvents.size() - 1).getState() == Event.State.ACTIVE) {
			return "open";
		}
		return "closed";
	}

	public List<Event> getLiveEvents() {
		List<Event> allEvents = LViS.getInstance().getAllEvents();
		List<Event> result = new ArrayList<>();
		for (Event event : allEvents) {
			if (LViSBridge.isLiveEvent(event)) {
				result.add(event);
			}
		}

		return topicsHelper.filterEvents(result);
	}

	public LiveFragment getLiveFragment() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LiveFragment) {
				return (LiveFragment)fragment;
			}
		}
		return null;
	}

	public IEvratoVote getEvratoVoteFragment() {
		for (Fragment fragment : tabFragments) {
			if (fragment instanceof IEvratoVote) {
				return (IEvratoVote)fragment;
			}
		}
		return null;
	}

	public List<Fragment> getTabFragments() {
		return tabFragments;
	}

	public List<AppSetup.Tab> getTabs() {
		return tabs;
	}

	public List<Event> getVoteEvents() {
		List<Event> allEvents = LViS.getInstance().getAllEvents();
		List<Event> result = new ArrayList<>();
		for (Event event : allEvents) {
			if (LViSBridge.isVoteEvent(event)) {
				result.add(event);
			}
		}

		// Keeps only events on followed topics, as getLiveEvents does; refreshVoteEventsNow uses
		// the last one.
		return topicsHelper.filterEvents(result);
	}

	/**
	 * Compares the current tab's type ignoring case; currentTab must be a valid index into tabs.
	 */
	public boolean isCurrentTab(@NonNull String tabType) {
		return tabs.get(currentTab).type.equalsIgnoreCase(tabType);
	}

	public boolean isLatestTabActive() {
		return getLatestFragment() != null && currentTab == latestTabIndex;
	}

	public boolean isLiveTabActive() {
		return getLiveFragment() != null && currentTab == liveTabIndex;
	}

	/**
	 * True when the container already shows a menu item with the same caption; openMenuItem uses
	 * this to avoid reopening it.
	 */
	public boolean isMenuItemFragmentOpen(AppSetup.MenuItem item) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return fragment instanceof MenuItemFragment && ((MenuItemFragment)fragment).getItem().caption.equals(item.caption);
	}

	public boolean isPrimaryConfig() {
		return primaryConfig;
	}

	public boolean isVisibleHome() {
		return resumed;
	}

	public boolean isVoteFragmentOpen() {
		return currentTab == voteTabIndex;
	}

	/**
	 * Routes in-app URIs. /music with a path goes to the music tab's child fragment, /profile
	 * opens the profile item, exact /selfie and /voting-history open their screens, and anything
	 * else is stored and handled as a deep link. Example: /music/album opens a child because
	 * character 6 is a slash, while /music?x=1 and bare /music fall through to the deep link path.
	 * A /music path with no music fragment is dropped, and a null URI does nothing.
	 */
	public void openAnyURI(String uri) {
		MLog.d(TAG, "openAnyURI: " + uri);
		if (uri == null) {
			return;
		}

		if (uri.startsWith("/music")) {
			if (uri.length() > 6 && uri.charAt(6) != '?') {
				AppleMusicFragment fragment = getMusicFragment();
				if (fragment != null) {
					fragment.openChildFragment(uri);
					openTab(musicTabIndex);
				}
				return;
			}
		} else if (uri.startsWith("/profile")) {
			openProfile(null);
			return;
		} else if ("/selfie".equals(uri)) {
			openSelfie(null);
			return;
		} else if ("/voting-history".equals(uri)) {
			AppSetup.MenuItem item = new AppSetup.MenuItem();
			// Voting history opens as a synthetic menu item whose type and caption are both
			// voting-history.
			item.type = item.caption = "voting-history";
			openMenuItem(item);
			return;
		}
		openUriWithDeepLink(uri);
	}

	public void openBuzzerTab() {
		if (buzzerTabIndex >= 0) {
			openTab(buzzerTabIndex);
		}
	}

	public void onCloseFilter(View view) {
		getLatestFragment().removeFilterFragment();
	}

	public void onEvratoLogoClick(View view) {
		UrlTools.openUrlExternally(this, "http://vendor.example");
	}

	public void onOpenFilter(View view) {
		getLatestFragment().showFilterFragment();
	}

	/**
	 * Chooses between the normal and the age gate sponsor link by the same rule as
	 * loadHeaderSponsorLogo, then records the click. A target of internal opens the link in an
	 * in-app browser; anything else opens it externally.
	 */
	public void onSponsorLogoClick(View view) {
		String link = AppSetup.getString("app_header_click");
		String target = AppSetup.getString("app_header_target");
		String link_age_gate = AppSetup.getString("age_gate_header_click");
		String target_age_gate = AppSetup.getString("age_gate_header_target");
		boolean age_gate_enabled = AppSetup.getString("age_gate_enabled").equals("true")
				&& getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func);

		if (age_gate_enabled) {
			if (advertisingDelegate != null && advertisingDelegate.isUserLegalAge()) {
				openSponsorLink(target, link);
			} else {
				openSponsorLink(target_age_gate, link_age_gate);
			}
		} else {
			openSponsorLink(target, link);
		}
		sGlobalAnalyticsTracker.track(AnalyticsTracking.getHeaderSponsorClick());
	}

	/**
	 * Switches header visibility from scrolling, with a threshold of 20 in either direction. Only
	 * movement that would flip the current state is added, and the check runs before adding, so
	 * the flip happens on the call after the total passes 20. Example: with the header shown, dy
	 * 15 then 15 totals 30; the next call hides the header and resets to 0, and further positive
	 * dy is no longer added.
	 */
	public void onScrolledVertically(int dy) {
		if (scrollAccumulator > 20 && headerShown) {
			headerShown = false;
			scrollAccumulator = 0;
		} else if (scrollAccumulator < -20 && !headerShown) {
			headerShown = true;
			scrollAccumulator = 0;
		}
		if (headerShown && dy > 0 || !headerShown && dy < 0) {
			scrollAccumulator += dy;
		}
	}

	/**
	 * Opens a menu item in fragment_container over the tabs, sliding in from the right, and adds
	 * it to the back stack so back or closeMenuItemFragment pops it. Items whose target is
	 * external open in the browser instead, preferring webviewUrl over uri. An open menu item is
	 * closed first. The project switcher and tectonic items leave the header as it is; others show
	 * the back button.
	 */
	public void openMenuItem(final AppSetup.MenuItem item) {
		if (isMenuItemFragmentOpen(item)) {
			return; // Is already open
		}
		if ("external".equals(item.target)) {
			UrlTools.openUrlExternally(this, item.webviewUrl != null ? item.webviewUrl : item.uri);
			return;
		}
		closeMenuItemFragment();
		MenuItemFragment fragment = new MenuItemFragment();
		fragment.setItem(item);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		transaction.add(R.id.fragment_container, fragment, MenuItemFragment.class.getSimpleName());
		transaction.addToBackStack(null);
		transaction.commit();
		// Tapping a tectonic entry inside the item opens the external settings app with request
		// code 33, and the result comes back in onActivityResult.
		fragment.setOnItemClickListener(new MenuItemFragment.OnItemClickListener() {
			@Override
			public void onClick(AppSetup.MenuItem item) {
				if ("tectonic".equals(item.type)) {
					TectonicSettingsManager.openTectonicSettingsApp(HomeActivity.this, 33);
				}
			}
		});
		if (!item.type.equals("project_switcher") && !item.type.equals("tectonic")) {
			setHeaderAction(HeaderAction.BACK);
		}
	}

	/**
	 * Starts from a bare profile item; the loop replaces it with the last profile entry of the
	 * more menu, if any. setTabSelected(true) then highlights the last tab while the profile is
	 * open.
	 */
	public void openProfile(View v) {
		AppSetup.MenuItem item = new AppSetup.MenuItem();
		item.type = item.caption = "profile";
		// the more menu's profile item, with its page, when the settings have one
		for (AppSetup.MenuItem moreItem : AppSetup.getMoreMenu()) {
			if ("profile".equals(moreItem.type)) {
				item = moreItem;
			}
		}
		openMenuItem(item);
		setTabSelected(true);
	}

	/**
	 * Starts the selfie screen with its texts from the settings; the filter list extra is added
	 * only when it is non-empty. The click and the view are tracked on either side of the launch.
	 */
	public void openSelfie(View view) {
		sGlobalAnalyticsTracker.track(AnalyticsTracking.getSelfieFiltersClick());
		String jsonFilterUrls = AppSetup.getSelfieFiltersData();
		Intent selfieIntent = new Intent(this, SelfieActivity.class);
		if (!TextUtils.isEmpty(jsonFilterUrls)) {
			selfieIntent.putExtra("SELFIE_URLS", jsonFilterUrls);
		}
		selfieIntent.putExtra("SELFIE_SHARE_TEXT", AppSetup.getString("selfie_filters_share_text"));
		selfieIntent.putExtra("SWIPE_HINT_TEXT", AppSetup.getString("selfie_filters_hint_text"));
		selfieIntent.putExtra("SAVE_LABEL_TEXT", AppSetup.getString("selfie_filters_save_label_text"));
		selfieIntent.putExtra("SHARE_LABEL_TEXT", AppSetup.getString("selfie_filters_share_label_text"));
		startActivity(selfieIntent);
		sGlobalAnalyticsTracker.track(AnalyticsTracking.getSelfieView());
	}

	/**
	 * The page change is posted to the pager's message queue, so it runs after work already queued
	 * there; tablets also recolour their tab column right away.
	 */
	public void openTab(int index) {
		closeMenuItemFragment();
		viewPager.post(() -> viewPager.setCurrentItem(index));
		if (RMApplication.isTablet) {
			updateTabletTabIcons(index);
		}
	}

	/**
	 * Opens every tab whose uri equals host, so with duplicates the last match ends up selected.
	 * An empty or null host does nothing.
	 */
	public void openTab(String host) {
		if (TextUtils.isEmpty(host)) {
			return;
		}
		for (int i = 0; i < tabs.size(); i++) {
			if (host.equals(tabs.get(i).uri)) {
				openTab(i);
			}
		}
	}

	/**
	 * Stores the URI for handleDeepLink, which only acts while the activity is resumed.
	 */
	public void openUriWithDeepLink(String uri) {
		deepLink = uri;
		handleDeepLink();
	}

	/**
	 * Restarts the app flow from SplashActivity with a fade and finishes this activity.
	 */
	public void restart() {
		startActivity(new Intent(this, SplashActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * Both buttons are hidden first, so each call leaves at most one visible. The selfie button
	 * stays null unless the camera and feature checks in setupHeader passed.
	 */
	public void setHeaderAction(@NonNull HeaderAction action) {
		if (selfieButton != null) {
			selfieButton.setVisibility(View.GONE);
		}
		if (backButton != null) {
			backButton.setVisibility(View.GONE);
		}
		if (action == HeaderAction.NONE) {
			return;
		}
		switch (action) {
			case SELFIE:
				if (selfieButton != null) {
					selfieButton.setVisibility(View.VISIBLE);
				}
				break;
			case BACK:
				if (backButton != null) {
					backButton.setVisibility(View.VISIBLE);
				}
				break;
			case HIDE:
				if (backButton != null) {
					backButton.setVisibility(View.GONE);
				}
				break;
		}
	}

	public void setNavigationEnabled(boolean enabled) {
		navigationDisabled = !enabled;
	}

	/**
	 * Applies a tag filter on the latest screen, then removes the filter fragment through
	 * handleFilterBack.
	 */
	public void setTag(String tag) {
		getLatestFragment().setTag(tag);
		handleFilterBack();
	}

	@Override
	public void setShopListener(IShopListener shopListener) {
		this.shopListener = shopListener;
	}

	/**
	 * Stops any running blink first so repeated Open states do not stack blink chains, then posts
	 * blinkTask to run at once.
	 */
	public void startOpenVoteTimer() {
		stopOpenVoteTimer();
		blinkHandler.post(blinkTask);
	}

	/**
	 * Removes every callback on blinkHandler, and puts the plain caption back when a vote tab
	 * exists.
	 */
	public void stopOpenVoteTimer() {
		blinkHandler.removeCallbacksAndMessages(null);
		if (voteTabIndex != -1) {
			voteTitleView.setText(voteCaption);
		}
	}
	// endregion

	public final void applyAdultAgeGate(boolean isLocalPushEnabled) {
		// Shows the chosen date in the dialog. Only when isLocalPushEnabled is true (the confirm
		// path) is the adult result saved and the dialog closed.
		ageGateDialog.setDate(dateTimeDelegate.formatDateByLocale(selectedDate.getTime(), Locale.getDefault()));
		if (isLocalPushEnabled) {
			saveAgeGateResult(true, selectedDate);
			dismissAgeGateDialog();
		}
	}

	/**
	 * Same as applyAdultAgeGate, but on confirm it saves an underage result.
	 */
	public final void applyUnderageAgeGate(boolean isLocalPushEnabled) {
		ageGateDialog.setDate(dateTimeDelegate.formatDateByLocale(selectedDate.getTime(), Locale.getDefault()));
		if (isLocalPushEnabled) {
			saveAgeGateResult(false, selectedDate);
			dismissAgeGateDialog();
		}
	}

	public final void bindTabView(View tabView, AppSetup.Tab tab) {
		TextView title = (TextView)tabView.findViewById(R.id.title);
		title.setText(tab.caption);
		ImageView icon = (ImageView)tabView.findViewById(R.id.icon);
		Picasso.with(this).load(UrlTools.fixUrl(tab.icon)).into(icon);
	}

	/**
	 * Sets the birth-date cutoff that handleAgeGateDate compares against, computed by the date
	 * delegate from -18.
	 */
	public final void computeMinAdultDate() {
		minAdultDate = dateTimeDelegate.getCalendarWithSubtractDate(-18);
	}

	/**
	 * Builds one fragment per tab in order and records the index of each special tab. Vote and
	 * vote_tectonic share a TectonicFragment. vote_lvis picks its fragment from the theme voting
	 * type (auth0, twilio or recaptcha), and other values add no fragment. An lvis vote fragment's
	 * Open state starts the title blink and any other state stops it, on the UI thread. Unknown
	 * types become a web view of the tab's webviewUrl.
	 */
	public final void createTabFragments() {
		latestTabIndex = liveTabIndex = voteTabIndex = musicTabIndex = buzzerTabIndex = moreTabIndex = -1;
		for (int i = 0; i < tabs.size(); i++) {
			final AppSetup.Tab tab = tabs.get(i);
			switch (tab.type) {
				case LATEST_TAB_TYPE:
					tabFragments.add(new LatestFragment());
					latestTabIndex = i;
					break;
				case "live":
					tabFragments.add(new LiveFragment());
					liveTabIndex = i;
					break;
				case "game":
					tabFragments.add(TextFragment.newInstance("Game"));
					break;
				case "shop":
					tabFragments.add(ShopFragment.newInstance(0));
					break;
				case "vote":
				case "vote_tectonic":
					tectonicFragment = new TectonicFragment();
					tabFragments.add(tectonicFragment);
					voteTabIndex = i;
					break;
				case "vote_lvis":
					IEvratoVote fragment = null;
					String votingType = getString(R.string.theme_voting_support_type_func);
					switch (votingType) {
						case "auth0":
							fragment = new Auth0VoteFragment();
							break;
						case "twilio":
							fragment = new TwilioVoteFragment();
							break;
						case "recaptcha":
							fragment = new CaptchaVoteFragment();
							break;
					}
					if (fragment != null) {
						fragment.setStateListener(new Observer() {
							@Override
							public void update(Observable observable, final Object state) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (state == IEvratoVote.State.Open) {
											startOpenVoteTimer();
										} else {
											stopOpenVoteTimer();
										}
									}
								});
							}
						});
						tabFragments.add((Fragment)fragment);
						voteTabIndex = i;
					}
					break;
				case "more":
					tabFragments.add(new MenuFragment());
					moreTabIndex = i;
					break;
				case "music":
					AppleMusicFragment musicFragment = AppleMusicFragment.newInstance(false);
					musicFragment.setIsTablet(RMApplication.isTablet);
					tabFragments.add(musicFragment);
					musicTabIndex = i;
					break;
				case "challenge_results":
					ChallengeResultsFragment challengeResultsFragment = ChallengeResultsFragment.newInstance();
					challengeResultsFragment.setIsTablet(RMApplication.isTablet);
					tabFragments.add(challengeResultsFragment);
					break;
				case "buzzer":
					buzzerTabIndex = i;
					// The buzzer fragment starts with the stored current skin and unlocked skins,
					// and also receives its own tab index.
					HashSet unlockedSkins = new HashSet<>(BuzzerHelper.INSTANCE.readUnlockedSkins());
					String currentBuzzerSkin = BuzzerHelper.INSTANCE.readCurrentSkin();
					BuzzerFragment buzzerFragment = BuzzerFragment.newInstance(currentBuzzerSkin, unlockedSkins, buzzerTabIndex);
					buzzerFragment.setIsTablet(RMApplication.isTablet);
					tabFragments.add(buzzerFragment);
					break;
				case "competition":
					tabFragments.add(new CompetitionFragment());
					break;
				default:
					tabFragments.add(AdvancedWebviewFragment.newInstance(tab.webviewUrl, false, true));
					break;
			}
		}
	}

	public final void dismissAgeGateDialog() {
		if (ageGateDialog != null) {
			ageGateDialog.dismiss();
		}
	}

	/**
	 * Consumes back only on the latest tab, and only when a filter fragment was open and has now
	 * been removed.
	 */
	public final boolean handleFilterBack() {
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		return currentFragment instanceof LatestFragment && getLatestFragment() != null && getLatestFragment().removeFilterFragment();
	}

	/**
	 * On the latest tab, an open GTL fragment that can go back makes this return true with no
	 * further action. On phones, an open GTL fragment that cannot go back is removed instead.
	 * Otherwise it returns false.
	 */
	public final boolean handleGtlBack() {
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		if (currentFragment instanceof LatestFragment) {
			if (getLatestFragment() != null && getLatestFragment().isGTLFragmentOpen() && getLatestFragment().isGTLFragmentCanGoBack()) {
				return true;
			}
			if (!RMApplication.isTablet) {
				if (getLatestFragment() != null && getLatestFragment().isGTLFragmentOpen() && !getLatestFragment().isGTLFragmentCanGoBack()) {
					getLatestFragment().removeGTLFragment(false);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * On phones, any BaseReactFragment among the latest tab's child fragments means a detail is
	 * open; that detail is closed and the press is consumed.
	 */
	public final boolean handleLatestChildBack() {
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		if (!RMApplication.isTablet && currentFragment instanceof LatestFragment) {
			List<Fragment> fragmentList = currentFragment.getChildFragmentManager().getFragments();
			if (fragmentList != null) {
				for (Fragment fragment : fragmentList) {
					if (fragment instanceof BaseReactFragment) {
						((LatestFragment)currentFragment).closeDetailFragment();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Phone only: closes the latest tab's recommended video fragment if it is open.
	 */
	public final boolean handleRecommendedBack() {
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		return !RMApplication.isTablet
				&& currentFragment instanceof LatestFragment
				&& getLatestFragment() != null
				&& getLatestFragment().closeRecommendedVideoFragment();
	}

	/**
	 * Phone only: closes the latest tab's see-all fragment if it is open.
	 */
	public final boolean handleSeeAllBack() {
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		return !RMApplication.isTablet && currentFragment instanceof LatestFragment && getLatestFragment() != null && getLatestFragment().closeSeeAllFragment();
	}

	/**
	 * Shop tab only: the shop fragment's own back handling runs first, then any visible shop web
	 * view's.
	 */
	public final boolean handleShopBack() {
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		if (currentFragment instanceof ShopFragment) {
			return handleShopFragmentBack() || handleShopWebViewBack();
		}
		return false;
	}

	public final boolean handleShopFragmentBack() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ShopFragment) {
				if (((ShopFragment)fragment).handleBack()) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean handleShopWebViewBack() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BaseShopWebViewFragment && fragment.isVisible()) {
				if (((BaseShopWebViewFragment)fragment).handleBack()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Tablet only: closes a detail opened inside the latest tab's see-all view.
	 */
	public final boolean handleTabletBack() {
		if (!RMApplication.isTablet) {
			return false;
		}

		LatestFragment latestFragment = getLatestFragment();
		return latestFragment != null && latestFragment.closeDetailInSeeAllFragment();
	}

	/**
	 * Lets an AdvancedWebviewFragment at the pager's current position go back in its own history
	 * before any other handler runs.
	 */
	public final boolean handleWebviewBack() {
		Fragment currentFragment = getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem());
		return (currentFragment instanceof AdvancedWebviewFragment) && ((AdvancedWebviewFragment)currentFragment).handleBack();
	}

	/**
	 * Returns the music tab fragment only when the index is set, in range and holds an
	 * AppleMusicFragment; otherwise null.
	 */
	public final AppleMusicFragment getMusicFragment() {
		if (musicTabIndex != -1 && musicTabIndex < tabFragments.size()
				&& tabFragments.get(musicTabIndex) instanceof AppleMusicFragment) {
			return (AppleMusicFragment)tabFragments.get(musicTabIndex);
		}
		return null;
	}

	/**
	 * Resolves the stored deep link on the UI thread, only while resumed and only once LViS has
	 * events. The link is URI-decoded, matching tabs are opened, and shop links go to the shop
	 * fragment. A link carrying both eventId and elementId subscribes to that event and shows the
	 * element, but the event must match the ID and a followed topic, and live events stop after
	 * the tab switch. onInit schedules openDeepLinkLater after the first load, which comes back
	 * here through openAnyURI.
	 */
	public final void handleDeepLink() {
		if (resumed) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Deep-linked content is shown in the latest feed, so the latest tab leaves
					// discover mode first.
					if (resumed && !isFinishing() && getLatestFragment() != null) {
						getLatestFragment().switchFromDiscoverToLatest();
					}
					if (!TextUtils.isEmpty(getDeepLink(HomeActivity.this))
							&& LViS.getInstance().getAllEvents().size() > 0) {
						MLog.d(TAG, "handleDeepLink mDeepLink=" + getDeepLink(HomeActivity.this));
						String originalDeepLink = getDeepLink(HomeActivity.this);
						setDeepLink(HomeActivity.this, Uri.decode(getDeepLink(HomeActivity.this)));
						String appUri = DeepLinksHelper.getAppUri(getDeepLink(HomeActivity.this));
						String eventId = DeepLinksHelper.getUrlParameter(getDeepLink(HomeActivity.this), "eventId");
						final String elementId = DeepLinksHelper.getUrlParameter(getDeepLink(HomeActivity.this), "elementId");
						Log.d(TAG, "handleDeepLink appUri: " + appUri);
						for (int i = 0; i < getTabList(HomeActivity.this).size(); i++) {
							if (appUri.equals(getTabList(HomeActivity.this).get(i).uri)) {
								openTab(i);
							}
						}
						if (getShopFragment() != null && ShopDeepLinkHandler.isShopDeepLink(appUri)) {
							String collection = DeepLinksHelper.getUrlParameter(getDeepLink(HomeActivity.this), "collection");
							String product = DeepLinksHelper.getUrlParameter(getDeepLink(HomeActivity.this), "product");
							// The querystring value is read from the undecoded link and then
							// decoded on its own, so characters encoded inside it are only decoded
							// after it has been separated from the other parameters.
							String queryString = DeepLinksHelper.getUrlParameter(originalDeepLink, "querystring");
							getShopFragment().handleDeepLink(collection, product, Uri.decode(queryString));
						}
						Log.d(TAG, "handleDeepLink elementId=" + elementId);
						Log.d(TAG, "handleDeepLink eventId=" + eventId);
						List<Event> allEvents = LViS.getInstance().getAllEvents();
						if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(elementId)) {
							for (final Event event : allEvents) {
								if (event.getId().equals(eventId) && topicsHelper.hasSubscribedTopics(event)) {
									Log.d(TAG, "handleDeepLink event found");
									if (LViSBridge.isLiveEvent(event)) {
										Log.d(TAG, "event mode: live");
										return;
									}
									Log.d(TAG, "handleDeepLink subscribe event = " + event.getId());
									// The element is looked up in the event's history only after
									// the subscription succeeds; a failure is logged and nothing
									// is shown.
									LViS.getInstance().subscribe(event, new ResultCallback() {
										@Override
										public void onFailure(String error) {
											Log.d(TAG, "handleDeepLink onFailure error=" + error);
										}

										@Override
										public void onSuccess(Object result) {
											Log.d(TAG, "handleDeepLink subscribe onSuccess");
											for (final Element element : event.getHistory()) {
												if (!element.getId().equals(elementId)
														|| !topicsHelper.hasSubscribedTopics(element, event)) {
													continue;
												}
												Log.d(TAG, "handleDeepLink element found");
												// Display is moved to the UI thread with
												// runOnUiThread, and happens only if the screen is
												// still resumed and the latest fragment is attached.
												if (resumed && !isFinishing() && getLatestFragment().isAdded()) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Log.d(TAG, "handleDeepLink showElement element=" + element.getId());
															ILatestScreen latestScreen = getILatestFragment();
															if (latestScreen != null) {
																latestScreen.onShowElementFromExternal(event, element);
															}
														}
													});
												}
												break;
											}
										}
									});
									return;
								}
							}
							return;
						}
					}
				}
			});
		}
	}

	/**
	 * The dev menu opens from taps on a tap zone. When it closes with changed subscriptions, any
	 * pending reconnect is removed and a new one is posted 500 ms later, so quick repeated closes
	 * lead to a single reconnect.
	 */
	public final void initDevMenu() {
		devMenuHelper = new DevMenuHelper(this, getSupportFragmentManager(), topicsHelper);
		findViewById(R.id.dev_menu_tapzone).setOnClickListener(devMenuHelper.getDevMenuTapListener());
		devMenuHelper.setOnCloseListener(isSubscriptionsTheSame -> {
			if (!isSubscriptionsTheSame) {
				devMenuHandler.removeCallbacks(reconnectTask);
				devMenuHandler.postDelayed(reconnectTask, 500);
			}
		});
	}

	/**
	 * The video-ended flag lives in its own shared preferences file; onCreate clears it and
	 * onResume consumes it.
	 */
	public final boolean isVideoEnded() {
		SharedPreferences pref = getSharedPreferences("VIDEO_SH", MODE_PRIVATE);
		return pref.getBoolean("VIDEO_IS_ENDED_KEY", false);
	}
	public final void setVideoEnded(boolean videoEnded) {
		SharedPreferences.Editor editor = getSharedPreferences("VIDEO_SH", MODE_PRIVATE).edit();
		editor.putBoolean("VIDEO_IS_ENDED_KEY", videoEnded);
		editor.apply();
	}

	public final void loadImage(ImageView imageView, String src) {
		Picasso.with(this).load(UrlTools.fixUrl(src)).into(imageView);
	}

	/**
	 * Opens the stored link 2 seconds later. A one-off background thread waits, and openAnyURI
	 * then runs on the UI thread through runOnUiThread.
	 */
	public final void openDeepLinkLater() {
		// Open the stored deep link after a 2 second delay
		Executors.newSingleThreadScheduledExecutor()
				.schedule(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(() -> openAnyURI(getDeepLink(HomeActivity.this)));
					}
				}, 2, TimeUnit.SECONDS);
	}

	/**
	 * Opens the LViS connection. With no network it shows a retry dialog whose button calls this
	 * method again. The first three callbacks repost themselves to the decor view when they arrive
	 * off the main thread and run there.
	 */
	public final void openLViS() {
		if (!NetworkTools.isConnected(this)) {
			showNetworkErrorDialog(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startLViS(HomeActivity.this);
				}
			});
			return;
		}
		MLog.d(TAG, "LViS open");
		LViS.getInstance().open(new LViSObserver() {

			@Override
			public void onEventPublished(Event event) {
				// The tabs' fragments are the UI thread's, attached in the first layout; LViS calls back on its
				// own threads, maybe before that layout.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					getWindow().getDecorView().post(() -> onEventPublished(event));
					return;
				}
				MLog.d(TAG, "LViS onEventPublished event=" + event.getName());
				// Only events on followed topics reach the UI. Vote and live events refresh their
				// tabs from the full lists; any other event goes to the latest screen one at a
				// time.
				if (topicsHelper.hasSubscribedTopics(event)) {
					if (LViSBridge.isVoteEvent(event)) {
						refreshVoteEvents(HomeActivity.this);
					} else if (LViSBridge.isLiveEvent(event)) {
						refreshLiveEvents(HomeActivity.this);
					} else {
						showEvent(HomeActivity.this, event);
					}
				}
			}

			// First init (reinit false) loads all tabs, schedules the stored deep link two seconds
			// later, starts music and sets up the discover view. A reinit only tells the latest
			// screen to reinit, passing no event list. Both cases then update the vote fragment,
			// close the reconnection view, notify the shop listener and reload simple web views.
			@Override
			public void onInit(boolean reinit) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					getWindow().getDecorView().post(() -> onInit(reinit));
					return;
				}
				MLog.d(TAG, "LViS onInit reinit=" + reinit);
				if (!reinit) {
					refreshLatestScreen(HomeActivity.this, reinit);
					refreshVoteEvents(HomeActivity.this);
					refreshLiveEvents(HomeActivity.this);
					scheduleDeepLinkOpen(HomeActivity.this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppleMusicFragment musicFragment = getMusicFragment(HomeActivity.this);

							if (musicFragment != null) {
								musicFragment.start();
							}
							if (getLatestFragment() != null) {
								getLatestFragment().initDiscoverFragment();
							}
						}
					});
				} else {
					refreshLatestScreen(HomeActivity.this, reinit);
				}
				IEvratoVote fragment = getEvratoVoteFragment();
				if (fragment != null) {
					if (!reinit) {
						fragment.onInit();
					} else {
						fragment.onConnectionChanged(true);
					}
				}
				getReconnectionView(HomeActivity.this).close();
				runOnUiThread(() -> {
					if (getShopListener(HomeActivity.this) != null) {
						getShopListener(HomeActivity.this).onNetworkReconnect();
					}
					reloadSimpleWebViews(HomeActivity.this);
				});
			}

			// Shows the reconnection countdown with the back-off it was given, and marks the vote
			// fragment offline until onInit runs.
			@Override
			public void onScheduleReinit(long backoffMillis) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					getWindow().getDecorView().post(() -> onScheduleReinit(backoffMillis));
					return;
				}
				MLog.d(TAG, "LViS onScheduleReinit backoffMillis=" + backoffMillis);
				getReconnectionView(HomeActivity.this).show(backoffMillis);
				IEvratoVote fragment = getEvratoVoteFragment();
				if (fragment != null) {
					fragment.onConnectionChanged(false);
				}
			}

			@Override
			public void onSettingsChanged() {
				// save flag to restart the app when on Resume
				PrefsTools.writeString("key_need_to_restart", String.valueOf(true));
			}

			@Override
			public void onMessageReceived(Message message) {
				// no-op
			}
		});
	}

	/**
	 * Builds the tablet tab column, one view per tab at a fixed height. A click on the current tab
	 * first forwards the reselect to the latest screen. Every click then recolours the icons,
	 * moves the pager to the view's position, closes menu items and the dev menu, tells React when
	 * the bridge exists, and refreshes the header. Clicking the first view at the end selects tab
	 * 0 initially.
	 */
	public final void setupTabletTabs() {
		tabletTabsLayout = (LinearLayout)findViewById(R.id.tablet_tabs_layout);
		tabletTabsLayout.removeAllViews();
		int tabMenuHeight = getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_height);
		for (int i = 0; i < tabs.size(); i++) {
			final int index = i;
			final View tabView = getLayoutInflater().inflate(R.layout.view_tab_tablet, null);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabMenuHeight);
			params.gravity = Gravity.CENTER;
			tabView.setLayoutParams(params);
			bindTabView(tabView, tabs.get(i));
			tabletTabsLayout.addView(tabView);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isCurrentTab = currentTab == index;

					if (isCurrentTab) {
						ILatestScreen latestScreen = getILatestFragment();
						if (latestScreen != null) {
							latestScreen.onTabReselected();
						}
					}
					selectTabletTab(HomeActivity.this, index);
					getViewPager(HomeActivity.this).setCurrentItem(getTabletTabsLayout(HomeActivity.this).indexOfChild(tabView));
					closeMenuItemFragment();
					devMenuHelper.closeDevMenu();
					if (RMApplication.reactBridge != null) {
						setCurrentTab(HomeActivity.this, index);
						RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(getCurrentTab(HomeActivity.this)));
					}
					refreshHeader(HomeActivity.this);
				}
			});
		}

		if (tabletTabsLayout.getChildCount() > 0) {
			tabletTabsLayout.getChildAt(0).callOnClick();
		}
	}

	/**
	 * Passes the shop settings to the shared ShopSettings instance; the user agent gets -android
	 * appended.
	 */
	public final void setupShop() {
		final String basketUrl = AppSetup.getString("shop_basket_url");
		final String basketCookieName = AppSetup.getString("shop_basket_cookie");
		final String userAgent = AppSetup.getString("shop_user_agent") + "-android";
		final List<ShopTab> shopTabs = AppSetup.getShopNavigationTabs();
		final String searchUrl = AppSetup.getString("shop_search_url");
		final String shopUrl = AppSetup.getString("shop_url");
		final String searchHint = AppSetup.getString("shop_search_hint");
		ShopSettings.getInstance().init(shopTabs, shopUrl, basketUrl, basketCookieName, userAgent, searchUrl, searchHint);
	}

	/**
	 * Gives the pager a new adapter, links the tab layout to it and puts a custom view on each
	 * tab, then selects index. Selecting or reselecting a tab sets the active colour and
	 * selected_icon, and unselecting restores icon and the inactive colour. Reselecting also
	 * forwards to the latest screen.
	 */
	public final void setupTabs(int index) {
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(tabPagerAdapter);
		tabLayout = (TabLayout)findViewById(R.id.tab_layout_home);
		tabLayout.setupWithViewPager(viewPager);

		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null) {
				tab.setCustomView(tabPagerAdapter.getTabView(i));
			}
		}
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				getViewPager(HomeActivity.this).setCurrentItem(tab.getPosition());
				closeMenuItemFragment();
				if (tab.getCustomView() != null) {
					((TextView)tab.getCustomView().findViewById(R.id.title)).setTextColor(getActiveTabColor(HomeActivity.this));
					Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(getTabLayout(HomeActivity.this).getSelectedTabPosition()).selected_icon)).into((ImageView)tab
							.getCustomView().findViewById(R.id.icon));
				}
				if (!tabChangeSuppressed) {
					devMenuHelper.closeDevMenu();
					refreshHeader(HomeActivity.this);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if (tab.getCustomView() != null) {
					((TextView)tab.getCustomView().findViewById(R.id.title)).setTextColor(getInactiveTabColor(HomeActivity.this));
					Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(tab.getPosition()).icon)).into((ImageView)tab.getCustomView().findViewById(R.id.icon));
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				ILatestScreen latestScreen = getILatestFragment();
				if (latestScreen != null) {
					latestScreen.onTabReselected();
				}
				closeMenuItemFragment();
				if (tab.getCustomView() != null) {
					((TextView)tab.getCustomView().findViewById(R.id.title)).setTextColor(getActiveTabColor(HomeActivity.this));
					Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(getTabLayout(HomeActivity.this).getSelectedTabPosition()).selected_icon)).into((ImageView)tab
							.getCustomView().findViewById(R.id.icon));
				}
				if (!tabChangeSuppressed) {
					devMenuHelper.closeDevMenu();
					refreshHeader(HomeActivity.this);
				}
			}
		});
		// Touch listener on each tab view of the tab strip
		LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
		// Each view in the TabLayout's first child, taken as its strip of tab views, gets its
		// index as a tag. ACTION_DOWN reports that tab to React before selection completes, and
		// returning false lets the tab still handle the touch.
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			View tabView = tabStrip.getChildAt(i);
			tabView.setTag(i);
			tabView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						// Send active screen changed to react
						int tabIndex = (Integer)view.getTag();
						if (RMApplication.reactBridge != null) {
							setCurrentTab(HomeActivity.this, tabIndex);
							RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(getCurrentTab(HomeActivity.this)));
						}
					}
					return false;
				}
			});
		}
		// Selecting index fires onTabSelected, which moves the pager to that page.
		tabLayout.getTabAt(index).select();
	}

	public final void selectFirstTab() {
		setupTabs(0);
	}

	/**
	 * Uses the tablet or phone header and hides the other. The selfie button is wired only after
	 * the camera and feature checks pass. Then the pager, the phone tabs at index 0 and the tablet
	 * tabs are built, and the live indicator and vote title views are looked up on the matching
	 * tab views, which requires liveTabIndex and voteTabIndex to be set beforehand.
	 */
	public final void setupHeader() {
		final View phoneMenu = (ViewGroup)findViewById(R.id.header_layout_phone);
		final View tabletMenu = (ViewGroup)findViewById(R.id.header_layout_tablet);
		final View headerView = RMApplication.isTablet ? tabletMenu : phoneMenu;
		if (featureCheckerDelegate != null && featureCheckerDelegate.isDeviceSupportedAnyCamera()) {
			featureCheckerDelegate.isFeatureEnabledInResource(R.bool.theme_functionality_selfie_filters_supported_func, () -> {
				selfieButton = headerView.findViewById(R.id.ivSelfie);
				selfieButton.setVisibility(View.VISIBLE);
				selfieButton.setOnClickListener(v -> openSelfie(null));
				return Unit.INSTANCE;
			});
		}
		backButton = headerView.findViewById(R.id.ivBack);
		backButton.setOnClickListener(v -> onBackPressed());
		if (RMApplication.isTablet) {
			findViewById(R.id.tab_layout_container).setVisibility(View.GONE);
			findViewById(R.id.tab_layout_shadow_tablet).setVisibility(View.VISIBLE);
			findViewById(R.id.tablet_tabs_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.tablet_tabs_divider).setVisibility(View.VISIBLE);
			phoneMenu.setVisibility(View.GONE);
			tabletMenu.setVisibility(View.VISIBLE);
		} else {
			phoneMenu.setVisibility(View.VISIBLE);
			tabletMenu.setVisibility(View.GONE);
		}
		setupViewPager();
		selectFirstTab();
		setupTabletTabs();
		if (liveTabIndex != -1) {
			View tabView = RMApplication.isTablet ? tabletTabsLayout.getChildAt(liveTabIndex) : tabLayout.getTabAt(liveTabIndex).getCustomView();
			liveIndicator = tabView.findViewById(R.id.indicator);
		}
		if (voteTabIndex != -1) {
			View tabView = RMApplication.isTablet ? tabletTabsLayout.getChildAt(voteTabIndex) : tabLayout.getTabAt(voteTabIndex).getCustomView();
			voteTitleView = (TextView)tabView.findViewById(R.id.title);
			voteCaption = tabs.get(voteTabIndex).caption;
		}
		voteOpenText = getResources().getString(R.string.theme_localizable_open_string);
		ContextCompat.getColor(this, R.color.colorBottomTabText);
	}

	/**
	 * On tablets the pager pages vertically; swiping is turned off, so pages change only through
	 * tab selection.
	 */
	public final void setupViewPager() {
		viewPager = (VerticalViewPager)findViewById(R.id.view_pager);
		viewPager.setIsVertical(RMApplication.isTablet);
		viewPager.setPagingEnabled(false);
		viewPager.setOffscreenPageLimit(tabFragments.size()); //to avoid recreating of the fragment throughout adapter's lifecycle
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// On each page change: stops audio, resumes the latest fragment only when it is the
			// selected page and pauses it otherwise, tracks the screen, then stores the position
			// as currentTab and tells React.
			@Override
			public void onPageSelected(int position) {
				if (audioDelegate != null) {
					audioDelegate.release();
				}
				LatestFragment latest = getLatestFragment();
				if (latest != null && position == getLatestTabIndex()) {
					latest.onResume();
				} else if (latest != null) {
					latest.onPause();
				}

				if (position == getLatestTabIndex()) {
					sGlobalAnalyticsTracker.track(AnalyticsTracking.getGridView());
				}

				String currentTabName = getTabList(HomeActivity.this).get(position).caption.toLowerCase();
				if (getViewPager(HomeActivity.this).getCurrentItem() == getLatestTabIndex()) {
					LatestFragment latestFragment = getLatestFragment();
					if (latestFragment != null) {
						latestFragment.setActivityHeader();
					}

					if ((latestFragment != null) && (latestFragment.isDiscoverTabOpen())) {
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getTopNavDiscover());
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getDiscoverView());
					} else {
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getTopNavLatestFeed());
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getGridView());
					}
				} else {
					sGlobalAnalyticsTracker.track(AnalyticsTracking.getNav(currentTabName));
					if (getViewPager(HomeActivity.this).getCurrentItem() == getMoreTabIndex()) {
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getExploreView());
					}
					if (getViewPager(HomeActivity.this).getCurrentItem() == getVoteTabIndex()) {
						sGlobalAnalyticsTracker.track(AnalyticsTracking.getVoteView());
					}
				}
				setCurrentTab(HomeActivity.this, position);
				ReactBridge reactBridge = RMApplication.reactBridge;
				if ((reactBridge != null)) {
					reactBridge.sendActiveScreenChanged(String.valueOf(getCurrentTab(HomeActivity.this)));
				}
			}
		});
	}

	/**
	 * Phone only: consumes the press while the latest tab's SSTO fragment is open, without closing
	 * anything here.
	 */
	public final boolean handleSstoBack() {
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		return !RMApplication.isTablet
				&& currentFragment instanceof LatestFragment
				&& getLatestFragment() != null
				&& getLatestFragment().isSSTOFragmentOpen();
	}

	/**
	 * Pops one entry from the music fragment's child back stack when it has any.
	 */
	public final boolean popMusicChildFragment() {
		AppleMusicFragment music = getMusicFragment();
		if (music != null && music.getChildFragmentManager().getBackStackEntryCount() > 0) {
			music.getChildFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

	/**
	 * Gives the vote fragment the last followed vote event, or null when there is none;
	 * refreshLiveEventsNow does the same for the live tab.
	 */
	public final void refreshVoteEventsNow() {
		IEvratoVote fragment = getEvratoVoteFragment();
		if (fragment != null) {
			List<Event> events = getVoteEvents();
			fragment.setEvent(events.size() > 0 ? events.get(events.size() - 1) : null);
		}
	}

	public final void refreshLiveEventsNow() {
		LiveFragment fragment = getLiveFragment();
		if (fragment != null) {
			List<Event> events = getLiveEvents();
			fragment.setEvent(events.size() > 0 ? events.get(events.size() - 1) : null);
		}
	}

	/**
	 * Reloads any SimpleWebViewFragment among the first entries of the manager's fragment list,
	 * taking as many entries as the pager has child views.
	 */
	public final void reloadSimpleWebViewsNow() {
		if (viewPager == null) {
			return;
		}
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			Fragment fragment = getSupportFragmentManager().getFragments().get(i);
			if (fragment instanceof SimpleWebViewFragment) {
				((SimpleWebViewFragment)fragment).reload();
			}
		}
	}

	/**
	 * Used when no date was chosen: falls back to today, shows the birth-date error and shows
	 * today's date in the dialog.
	 */
	public final void resetAgeGateDate() {
		selectedDate = dateTimeDelegate.currentDate();
		showMessageDialog(AppSetup.getString("age_gate_error_dob"));
		ageGateDialog.setDate(dateTimeDelegate.formatDateByLocale(selectedDate.getTime(), Locale.getDefault()));
	}

	/**
	 * Saves the legal-age flag, plus the date as a string when one is given; handleCookieDismissed
	 * later uses the saved date to decide whether the gate shows again.
	 */
	public final void saveAgeGateResult(boolean isAdult, Calendar date) {
		advertisingDelegate.saveIsUserLegalAge(isAdult);
		if (date != null) {
			advertisingDelegate.saveIsUserDateLegalAge(date.getTime().toString());
		}
	}

	public final void setLatestEvent(Event event) {
		ILatestScreen fragment = getILatestFragment();
		if (fragment != null) {
			fragment.setEvent(event);
		}
	}

	public final void setSelectedDate(@NonNull Calendar calendar) {
		selectedDate = calendar;
	}

	/**
	 * Highlights or restores the last tab (latestTabPos is tabs.size() - 1) against the pager's
	 * current tab. With selected true, the last tab gets the active look and the current tab the
	 * inactive one; false reverses this. Example: with 5 tabs and the pager on 1, true makes tab 4
	 * look active and sets currentTab to 4, and false then sets currentTab back to 1. React
	 * receives the new value.
	 */
	public final void setTabSelected(boolean selected) {
		int selectedTabColor = selected ? activeTabColor : inactiveTabColor;
		int deselectedTabColor = selected ? inactiveTabColor : activeTabColor;
		int latestTabPos = tabs.size() - 1;
		int currentTabPos = viewPager.getCurrentItem();
		if (RMApplication.isTablet) {
			((TextView)tabletTabsLayout.getChildAt(latestTabPos).findViewById(R.id.title)).setTextColor(selectedTabColor);
			((TextView)tabletTabsLayout.getChildAt(currentTabPos).findViewById(R.id.title)).setTextColor(deselectedTabColor);
			Picasso.with(this).load(UrlTools.fixUrl(selected ? getTabs().get(latestTabPos).selected_icon : getTabs().get(latestTabPos).icon))
					.into((ImageView)tabletTabsLayout.getChildAt(latestTabPos).findViewById(R.id.icon));
			Picasso.with(this).load(UrlTools.fixUrl(selected ? getTabs().get(currentTabPos).icon : getTabs().get(currentTabPos).selected_icon))
					.into((ImageView)tabletTabsLayout.getChildAt(currentTabPos).findViewById(R.id.icon));
		} else {
			((TextView)tabLayout
					.getTabAt(latestTabPos).getCustomView().findViewById(R.id.title)).setTextColor(selectedTabColor);
			((TextView)tabLayout
					.getTabAt(currentTabPos).getCustomView().findViewById(R.id.title)).setTextColor(deselectedTabColor);
			Picasso.with(this).load(UrlTools.fixUrl(selected ? getTabs().get(latestTabPos).selected_icon : getTabs().get(latestTabPos).icon)).into(
					(ImageView)tabLayout
							.getTabAt(latestTabPos).getCustomView().findViewById(R.id.icon));
			Picasso.with(this).load(UrlTools.fixUrl(selected ? getTabs().get(currentTabPos).icon : getTabs().get(currentTabPos).selected_icon)).into(
					(ImageView)tabLayout
							.getTabAt(currentTabPos).getCustomView().findViewById(R.id.icon));
		}
		currentTab = selected ? latestTabPos : currentTabPos;
		ReactBridge reactBridge = RMApplication.reactBridge;
		if ((reactBridge != null)) {
			reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
		}
	}

	public final void showAgeGateDateError() {
		showMessageDialog(AppSetup.getString("age_gate_error_dob"));
		ageGateDialog.setDate(dateTimeDelegate.formatDateByLocale(selectedDate.getTime(), Locale.getDefault()));
	}

	/**
	 * Computes the cutoff, then shows the age gate. Its confirm action checks selectedDate with
	 * saving enabled, and its date field opens the picker at selectedDate. On dismiss, the header
	 * logo reloads for the new result and the tectonic fragment sets up its age gate ad.
	 */
	public final void showAgeGateDialog() {
		computeMinAdultDate();
		ageGateDialog = new ChoseDateAgeGateDialog(this,
				ageGateRepository.getAgeGateFromRepository(),
				() -> {
					handleAgeGateDate(selectedDate, true);
					return null;
				}, () -> {
			showDatePicker(selectedDate);
			return null;
		});
		ageGateDialog.setOnDismissListener(dialog -> {
			loadHeaderSponsorLogo();
			if (tectonicFragment != null) {
				tectonicFragment.initAgeGateAd();
			}
		});
		ageGateDialog.show();
	}

	/**
	 * Cancelling the popup moves the app to the background; agreeing stores the preference and
	 * dismisses the popup. The width is a fixed dimension on tablets and 90% of the screen width
	 * on phones, for example 1080 pixels gives 972. Any dismissal leads to handleCookieDismissed.
	 */
	public final void showCookiePopup() {
		DialogInterface.OnCancelListener onCancelListener = dialog -> moveTaskToBack(true);
		CookiePopup.OnAgreeButtonClick onAgreeButtonClick = () -> {
			PrefsTools.writeBoolean(cookiePrefKey, true);
			cookiePopup.dismiss();
		};

		cookiePopup = new CookiePopup(HomeActivity.this, onCancelListener, onAgreeButtonClick,
				R.style.DialogTheme,
				RMApplication.isTablet);
		cookiePopup.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		cookiePopup.getWindow().setBackgroundDrawableResource(R.color.transparent);
		cookiePopup.show();

		int width;
		if (RMApplication.isTablet) {
			width = getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
		} else {
			DisplayMetrics displayMetrics = DeviceTools.getDeviceMetrics(getApplicationContext());
			width = (int)(displayMetrics.widthPixels * 0.9);
		}
		cookiePopup.getWindow().setLayout(width, cookiePopup.getWindow().getAttributes().height);
		cookiePopup.setOnDismissListener(dialog -> handleCookieDismissed());
	}

	/**
	 * With the age gate on, the gate shows when isUserDateLegalAgeExist returns an empty string;
	 * otherwise the logo loads from the saved result, and nothing happens without
	 * advertisingDelegate. With the gate off, the tectonic ad is set up and the normal logo loads.
	 */
	public final void handleCookieDismissed() {
		boolean age_gate_enabled = AppSetup.getString("age_gate_enabled").equals("true")
				&& getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func);
		if (age_gate_enabled) {
			if (advertisingDelegate != null) {
				String lastSelectedDate = advertisingDelegate.isUserDateLegalAgeExist();
				if (lastSelectedDate.isEmpty()) {
					showAgeGateDialog();
				} else {
					loadHeaderSponsorLogo();
				}
			}
		} else {
			if (tectonicFragment != null) {
				tectonicFragment.initAgeGateAd();
			}
			loadHeaderSponsorLogo();
		}
	}

	/**
	 * Hides both header buttons first. On the latest tab it then shows back while an inner element
	 * is open and selfie otherwise. On the shop tab it shows back when the activity back stack has
	 * more than one entry. Other tabs keep both buttons hidden.
	 */
	public final void updateHeaderAction() {
		Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
		setHeaderAction(HeaderAction.HIDE);
		if (currentFragment instanceof LatestFragment) {
			if (((LatestFragment)currentFragment).isAnyInnerElementOpened()) {
				setHeaderAction(HeaderAction.BACK);
			} else {
				setHeaderAction(HeaderAction.SELFIE);
			}
		} else if (currentFragment instanceof ShopFragment) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				setHeaderAction(HeaderAction.BACK);
			} else {
				setHeaderAction(HeaderAction.NONE);
			}
		}
	}

	/**
	 * Opens the picker at startDate, or at today when it is null, limited to dates from the
	 * delegate's -99 result up to today.
	 */
	public final void showDatePicker(Calendar startDate) {
		Calendar minDate = dateTimeDelegate.getCalendarWithSubtractDate(-99);
		startDate = startDate == null ? dateTimeDelegate.currentDate() : startDate;
		datePickerDialog = new DatePickerAgeGateDialog.Builder(this, R.style.DialogThemeAgeGate,
				createDateSetListener(), startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE), minDate.getTimeInMillis(), dateTimeDelegate.currentDate().getTimeInMillis()).build();
		datePickerDialog.show();
	}

	/**
	 * Simple OK dialog, kept in baseAlertDialog so onDestroy can dismiss it.
	 */
	public final void showMessageDialog(@NonNull String body) {
		baseAlertDialog = new BaseAlertDialog(this);
		baseAlertDialog.setMessage(body);
		baseAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> baseAlertDialog.dismiss());
		baseAlertDialog.show();
	}

	/**
	 * Runs on the UI thread and replaces any current dialog. The dialog cannot be cancelled, so
	 * the retry button, which dismisses it and then calls onRetryClick, is the only way out.
	 */
	public final void showNetworkErrorDialog(final View.OnClickListener onRetryClick) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getCurrentDialog(HomeActivity.this) != null) {
					getCurrentDialog(HomeActivity.this).dismiss();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
				LayoutInflater inflater = getLayoutInflater();

				builder.setCancelable(false);

				View view = inflater.inflate(R.layout.dialog_error, null);
				TextView title = (TextView)view.findViewById(R.id.title);
				TextView message = (TextView)view.findViewById(R.id.text);
				Button button = (Button)view.findViewById(R.id.button);

				title.setText(R.string.theme_localizable_network_error_string);
				message.setText(R.string.theme_localizable_error_no_internet_connection_string);
				button.setText(R.string.theme_localizable_retry_string);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCurrentDialog(HomeActivity.this).dismiss();
						onRetryClick.onClick(v);
					}
				});

				builder.setView(view);
				setCurrentDialog(HomeActivity.this, builder.create());
				getCurrentDialog(HomeActivity.this).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				getCurrentDialog(HomeActivity.this).getWindow().setBackgroundDrawableResource(R.color.transparent);
				getCurrentDialog(HomeActivity.this).show();
				GlobalHelper.fixDialogWidth(HomeActivity.this, getCurrentDialog(HomeActivity.this));
			}
		});
	}

	/**
	 * Works like the network dialog but has OK and Cancel buttons; only OK runs onOkClick.
	 */
	public final void showNotificationDialog(final String title, final String message, final View.OnClickListener onOkClick) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getCurrentDialog(HomeActivity.this) != null) {
					getCurrentDialog(HomeActivity.this).dismiss();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
				LayoutInflater inflater = getLayoutInflater();

				builder.setCancelable(false);

				View view = inflater.inflate(R.layout.dialog_notification, null);
				TextView titleText = (TextView)view.findViewById(R.id.title);
				TextView contentText = (TextView)view.findViewById(R.id.text);
				Button buttonOk = (Button)view.findViewById(R.id.ok);
				Button buttonCancel = (Button)view.findViewById(R.id.cancel);

				titleText.setText(title);
				contentText.setText(message);
				buttonOk.setText(R.string.theme_localizable_ok_string);
				buttonOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCurrentDialog(HomeActivity.this).dismiss();
						onOkClick.onClick(v);
					}
				});
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCurrentDialog(HomeActivity.this).dismiss();
					}
				});

				builder.setView(view);
				setCurrentDialog(HomeActivity.this, builder.create());
				getCurrentDialog(HomeActivity.this).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				getCurrentDialog(HomeActivity.this).getWindow().setBackgroundDrawableResource(R.color.transparent);
				getCurrentDialog(HomeActivity.this).show();
				GlobalHelper.fixDialogWidth(HomeActivity.this, getCurrentDialog(HomeActivity.this));
			}
		});
	}

	public final void openSponsorLink(String target, String link) {
		if ("internal".equals(target)) {
			UrlTools.openUrlInternally(this, link, R.color.colorPrimary);
		} else {
			UrlTools.openUrlExternally(this, link);
		}
	}

	/**
	 * On first init the latest screen gets the followed latest events; on reinit it gets null with
	 * reinit true. tabChangeSuppressed is passed along and then cleared, which ends the
	 * suppression begun by reconnectTask.
	 */
	public final void updateLatestEvents(boolean reinit) {
		ILatestScreen fragment = getILatestFragment();
		if (fragment != null) {
			fragment.setEvents(!reinit ? getLatestEvents() : null, reinit, tabChangeSuppressed);
			tabChangeSuppressed = false;
		}
	}

	/**
	 * Marks the child at index as selected, with the active colour and selected icon, and every
	 * other child as unselected, with the inactive colour and normal icon.
	 */
	public final void updateTabletTabIcons(int index) {
		for (int i = 0; i < tabletTabsLayout.getChildCount(); i++) {
			View child = tabletTabsLayout.getChildAt(i);
			if (child == null) {
				continue;
			}
			if (i == index) {
				child.setSelected(true);
				((TextView)child.findViewById(R.id.title)).setTextColor(activeTabColor);
				Picasso.with(this).load(UrlTools.fixUrl(getTabs().get(index).selected_icon))
						.into((ImageView)tabletTabsLayout.getChildAt(index).findViewById(R.id.icon));
			} else {
				tabletTabsLayout.getChildAt(i).setSelected(false);
				((TextView)tabletTabsLayout.getChildAt(i).findViewById(R.id.title)).setTextColor(inactiveTabColor);
				Picasso.with(this).load(UrlTools.fixUrl(getTabs().get(i).icon))
						.into((ImageView)tabletTabsLayout.getChildAt(i).findViewById(R.id.icon));
			}
		}
	}

	/**
	 * Acts only while the age gate dialog is showing. A picked date of today or later is clamped
	 * to today, stored, and checked without saving. Example: picking tomorrow becomes today, so
	 * handleAgeGateDate shows the birth-date error.
	 */
	public final DatePickerDialog.OnDateSetListener createDateSetListener() {
		return (view, year, month, dayOfMonth) -> {
			if (ageGateDialog != null && ageGateDialog.isShowing()) {
				Calendar dobCalendar = dateTimeDelegate.getCalendarWithCustomDate(year, month, dayOfMonth);
				if (dateTimeDelegate.isFirstDateAfterOrEqualWithoutTime(dobCalendar, dateTimeDelegate.currentDate()) ||
						dateTimeDelegate.isDatesEqualWithoutTime(dobCalendar, dateTimeDelegate.currentDate())) {
					dobCalendar = (dateTimeDelegate.currentDate());
				}
				setSelectedDate(dobCalendar);
				if (minAdultDate != null) {
					handleAgeGateDate(dobCalendar, false);
				}
			}
		};
	}

	/**
	 * Classifies a birth date against minAdultDate: null resets to today with an error, today
	 * shows an error, a date on or before the cutoff is adult, and a later date is underage. With
	 * isLocalPushEnabled true the result is saved and the dialog closed; false only updates the
	 * shown date. Each adult or underage outcome is tracked.
	 */
	public final void handleAgeGateDate(Calendar calendar, boolean isLocalPushEnabled) {
		if (ageGateDialog != null) {
			if (calendar == null) {
				resetAgeGateDate();
			} else {
				if (dateTimeDelegate.isDatesEqualWithoutTime(calendar, dateTimeDelegate.currentDate())) {
					showAgeGateDateError();
				} else if (dateTimeDelegate.isFirstDateBeforeWithoutTime(calendar, minAdultDate) ||
						dateTimeDelegate.isDatesEqualWithoutTime(calendar, minAdultDate)) {
					applyAdultAgeGate(isLocalPushEnabled);
					sGlobalAnalyticsTracker.track(AnalyticsTracking.getAgeGateAdultClick());
				} else {

					applyUnderageAgeGate(isLocalPushEnabled);
					sGlobalAnalyticsTracker.track(AnalyticsTracking.getAgeGateUnderageClick());
				}
			}
		}
	}

	/**
	 * Removes tabs whose feature is off: competition when the theme flag is false, and every vote
	 * type when the voting type is none. It iterates over a copy so that removing from tabs does
	 * not break the loop, and it changes the passed list in place as well as returning it.
	 */
	public final List<AppSetup.Tab> filterTabs(List<AppSetup.Tab> tabs) {
		boolean playsoundDisabled = !getResources()
				.getBoolean(R.bool.theme_functionality_itv_competitions_supported_func);

		//region Voting
		String typeVotingTypeFunc = getResources().getString(R.string.theme_voting_support_type_func);
		boolean votingDisabled = typeVotingTypeFunc.contentEquals("none");
		// endregion

		for (AppSetup.Tab tab : new ArrayList<>(tabs)) {
			switch (tab.type) {
				case "competition":
					if (playsoundDisabled) {
						tabs.remove(tab);
					}
					break;
				case "vote":
				case "vote_tectonic":
				case "vote_lvis":
					if (votingDisabled) {
						tabs.remove(tab);
					}
			}
		}
		return tabs;
	}
}
