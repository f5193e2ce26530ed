/*
 * Runs the live voting screen. It talks to a remote vote service through an SDK bridge and
 * switches between stacked sub-screens: register, vote closed, ad unlock, thanks, no connection,
 * primary vote and two poll kinds. A sticky connection event delivers the full vote state into
 * voteData, contestants are parsed, change listeners are registered, and handleResponse copies
 * account limits into the PrimaryVoteController, then either picks a screen or starts
 * license-backed registration that ends in login. Most listener callbacks re-fetch the state
 * through fetchVars, which feeds back into handleResponse. When the
 * "tectonic_show_vote_closed_placeholder" setting is true, no bridge is created and only the
 * closed screen is shown.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollPreferences;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollsParser;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.regular.RegularPollController;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle.WhittlePollController;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicDialogs;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicParser;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicUtil;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.vote.PrimaryVoteController;
import co.evrato.fancompanion.util.Utils;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DownloadTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.android.vending.licensing.util.Base64;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicLogManager;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.TectonicSDKBridge;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TectonicFragment extends Fragment implements TectonicCommonListener {
    /**
     * Log tag shared by this class and all of its anonymous callbacks.
     */
    public static final String TAG = TectonicFragment.class.getSimpleName();
    // Salt for the license data obfuscator; fill in the app's own 20 bytes
    public static final byte[] licenseSalt = new byte[20];
    /**
     * The three controllers are created in onViewCreated and stay null before that, so methods
     * that dereference them, such as hideAllScreens, need the view to exist first.
     */
    public PrimaryVoteController primaryVoteController;
    public RegularPollController regularPollController;
    public WhittlePollController whittlePollController;
    /**
     * Assigned only in onCreate when the placeholder setting is off; every SDK call in this class
     * (attach, detach, login, addListener, getVars, exec) relies on it being set.
     */
    public TectonicSDKBridge sdkBridge;
    /**
     * Latest full state from the service, replaced by the connection event and by fetchVars;
     * handleResponse and chooseScreenToShow read keys such as "userAccount", "primaryVote" and
     * "editorialContent" from it.
     */
    public JSONObject voteData;
    /**
     * These five sibling views are hidden together by hideAllScreens, and one of them is shown
     * again by the matching show method.
     */
    public View registerScreen;
    public View notOpenScreen;
    public View thanksScreen;
    public View noConnectionScreen;
    public View advertisementScreen;
    /**
     * Together with registerButton, driven only through setLoadingState.
     */
    public ProgressBar registerProgress;
    public Button registerButton;
    /**
     * Sits on the ad screen; it stays disabled while countdownRunnable counts down and is enabled
     * when the count drops below zero.
     */
    public Button continueButton;
    public TextView moreWaysText;
    public Button moreWaysButton;
    /**
     * Filled by showThanksForVotingScreen with one tick view per total vote.
     */
    public LinearLayout thanksContainer;
    /**
     * Injected in onAttach only if the component factory exists; it can stay null, which is why
     * setAds checks it before asking for the user's age.
     */
    @Inject public AdvertisingDelegate advertisingDelegate;
    /**
     * Updated from voteData and from the "devicesPerAccount" listener; shown to the user through
     * the error dialog and the vote-closed text.
     */
    public int devicesPerAccount;
    public int countdownSeconds;
    /**
     * Set by showVoteAdScreen; while true, refreshScreenState goes back to the ad screen instead
     * of the vote. The continue button, a changed contestant list and a vote-closing update clear
     * it.
     */
    public boolean adScreenShowing = false;
    public String editorialContent;
    /**
     * Last live message shown; a message that arrives again with the same text is not shown twice.
     */
    public String liveMessage;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment; countdownRunnable is posted and removed through it.
     */
    public Handler handler = new Handler();
    /**
     * Kept so destroyLicenseChecker can release the checker that startRegistration created.
     */
    public LicenseChecker licenseChecker;

    /**
     * Re-applies the banner choice through setAds and forwards the call to the two controllers
     * that were given the advertising delegate; the whittle controller takes no delegate. Skipped
     * when the fragment is not added, because setAds reads resources.
     */
    public void initAgeGateAd() {
        if(isAdded()){
            setAds();

            if(regularPollController != null) regularPollController.initAgeGateAd();
            if(primaryVoteController != null) primaryVoteController.initAgeGateAd();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the factory is null, advertisingDelegate stays null and setAds uses the age-gate keys
        // whenever the age-gate scheme is on.
        DaggerComponentFactory daggerComponentFactory = RMApplication.daggerComponentFactory;
        if (daggerComponentFactory != null) {
            daggerComponentFactory.initAppComponent().inject(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same setting is checked again in onDestroyView, onPause and onResume. It must give
        // the same answer across the lifecycle, since the bridge and the controllers used there
        // only exist when it was false here.
        if(!AppSetup.getBoolean("tectonic_show_vote_closed_placeholder")) {
            // Sets up the dialog helper with this activity before any callback asks it to show a
            // dialog.
            TectonicDialogs.getInstance(getActivity());
            this.sdkBridge = TectonicSDKBridge.getInstance(this.getActivity());
            TectonicLogManager.getInstance().logEntry("init", null, null);
            MLog.d(TAG, "mTectonicSDKBridge initialised");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tectonic, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the license checker started by startRegistration before the bridge stops
        // sending calls to this fragment.
        if(!AppSetup.getBoolean("tectonic_show_vote_closed_placeholder")) {
            this.destroyLicenseChecker();
            this.sdkBridge.detach(this);
            MLog.d(TAG, "mTectonicSDKBridge detach");
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!AppSetup.getBoolean("tectonic_show_vote_closed_placeholder")) {
            // Leaving the screen while a whittle poll is on drops the user's pending pair choice.
            // Removing the countdown stops ticks while paused; refreshScreenState posts it again
            // if the ad screen is still active.
            if(this.whittlePollController.isVisible()) {
                this.whittlePollController.clearUserPairResult();
            }

            this.handler.removeCallbacks(this.countdownRunnable);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(!AppSetup.getBoolean("tectonic_show_vote_closed_placeholder")) {
            // Re-attached on every resume so the bridge can call back into this fragment through
            // its listener interface.
            this.sdkBridge.attach(this);
            MLog.d(TAG, "mTectonicSDKBridge attach");
        }

    }

    /**
     * Sticky means the latest connection event is delivered as soon as this subscriber is
     * registered; MAIN lets the handler touch views directly.
     */
    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onTectonicConnectionChange(TectonicConnectionEvent event) {
        if (event.isConnected()) {
            MLog.d(TAG, "onTectonicConnectionChange connected");
            TectonicLogManager.getInstance().logEntry("connected", null, null);
            this.voteData = event.getVars();
            // When contestants were loaded before, the new list is compared with List.equals. If
            // the contents differ, for example [A, B] becomes [A, B, C], the ad screen and its
            // countdown are dropped and the pager is marked for reset before the new list is set.
            if(this.primaryVoteController.getContestants().size() > 0) {
                List<Contestant> contestants = TectonicParser.parseContestants(this.voteData);
                if(!this.primaryVoteController.getContestants().equals(contestants)) {
                    this.adScreenShowing = false;
                    this.handler.removeCallbacks(this.countdownRunnable);
                    this.primaryVoteController.setResetViewPager(true);
                }

                this.primaryVoteController.setContestants(contestants);
            } else {
                this.primaryVoteController.setContestants(TectonicParser.parseContestants(this.voteData));
            }

            // Listeners are added before handleResponse so that changes after this snapshot
            // trigger further refreshes.
            this.registerTectonicListeners();
            this.handleResponse();
        } else {
            MLog.d(TAG, "onTectonicConnectionChange disconnected: " + event.getErrorMessage());
            TectonicLogManager.getInstance().logEntry("disconnected", null, null);
            // On disconnect, any open dialog is closed and the no-connection screen replaces the
            // current one; a geo-block error code adds a dedicated dialog on top.
            TectonicDialogs.getInstance(this.getActivity()).closeDialog();
            this.showNoConnectionScreen();
            this.primaryVoteController.setResetViewPager(false);
            if(event.getError().getErrorCode() == TectonicException.GEO_BLOCKED) {
                TectonicDialogs.getInstance(this.getActivity()).showGeoBlockingError();
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each controller wraps one sub-layout and receives this fragment as its listener, so it
        // can call back into showError, chooseScreenToShow, showThanksForVotingScreen and
        // showVoteAdScreen.
        this.primaryVoteController = new PrimaryVoteController(this.getActivity(), view.findViewById(R.id.screen_vote), this.advertisingDelegate, this);
        this.regularPollController = new RegularPollController(this.getActivity(), view.findViewById(R.id.screen_poll_regular), this.advertisingDelegate, this);
        this.whittlePollController = new WhittlePollController(this.getActivity(), view.findViewById(R.id.screen_poll_whittle), this);
        this.registerScreen = view.findViewById(R.id.screen_register);
        this.notOpenScreen = view.findViewById(R.id.screen_not_open);
        this.advertisementScreen = view.findViewById(R.id.screen_advertisement);
        this.thanksScreen = view.findViewById(R.id.screen_thanks);
        this.noConnectionScreen = view.findViewById(R.id.screen_no_connection);
        this.registerProgress = view.findViewById(R.id.progress_register_to_vote);
        this.registerButton = view.findViewById(R.id.button_register_to_vote);
        // Labels come from the remote setup values and are parsed as HTML, so markup in those
        // values is rendered.
        this.registerButton.setText(AppSetup.getString("ad_register_to_vote_register_button"));
        ((TextView)this.registerScreen.findViewById(R.id.title)).setText(Utils.fromHtml(AppSetup.getString("android_register_to_vote_title_text")));
        ((TextView)this.registerScreen.findViewById(R.id.info)).setText(Utils.fromHtml(AppSetup.getString("android_register_to_vote_description_text")));
        this.thanksContainer = view.findViewById(R.id.primary_vote_thanks_container);
        this.moreWaysText = this.thanksScreen.findViewById(R.id.text_more_ways);
        this.moreWaysText.setText(Utils.fromHtml(AppSetup.getString("ad_voting_more_ways_to_vote_text")));
        this.moreWaysButton = this.thanksScreen.findViewById(R.id.button_more_ways_to_vote);
        // At start the text and button are opposites: with voteShowMoreWaysButton true the button
        // shows and the text hides, and with false the reverse.
        this.moreWaysText.setVisibility(this.getResources().getBoolean(R.bool.voteShowMoreWaysButton)?View.GONE:View.VISIBLE);
        this.moreWaysButton.setVisibility(this.getResources().getBoolean(R.bool.voteShowMoreWaysButton)?View.VISIBLE: View.GONE);
        this.moreWaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlTools.openUrlExternally(TectonicFragment.this.getActivity(), AppSetup.getString("ad_voting_more_ways_to_vote_url"));
            }
        });
        ((TextView)this.noConnectionScreen.findViewById(R.id.text)).setText(Utils.fromHtml(AppSetup.getString("ad_no_network_text")));

        final TextView infoText = (TextView) this.notOpenScreen.findViewById(R.id.info);

        this.continueButton = (Button)view.findViewById(R.id.button_continue_to_voting);
        // Disabled until the countdown on the ad screen runs out.
        this.continueButton.setEnabled(false);
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TectonicFragment.this.getAdvertisementScreen().setVisibility(View.GONE);
                TectonicFragment.this.adScreenShowing = false;
                // With the primary vote visible, leaving the ad screen claims sponsor credits and
                // shows the unlocked-votes dialog; otherwise the screen is chosen again from
                // voteData.
                if(TectonicFragment.this.getPrimaryVoteController().isVoteVisible()) {
                    TectonicFragment.this.claimSponsorCredits(true);
                } else {
                    TectonicFragment.this.chooseScreenToShow();
                }
            }
        });
        this.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled through the loading state before the license check
                // starts, so a second tap cannot start another check.
                TectonicFragment.this.setLoadingState(true);
                TectonicFragment.this.startRegistration();
            }
        });
        // showAdvertisementScreen actually shows the register screen with its spinner, which stays
        // until the connection event picks a real screen.
        if(AppSetup.getBoolean("tectonic_show_vote_closed_placeholder")){
            showVoteClosedScreen();
        } else {
            showAdvertisementScreen();
        }
        // Runs after every view lookup above, since setAds writes into the register, closed,
        // thanks and ad screens.
        setAds();
    }

    /**
     * Fills four ad slots from setup values. For the register, closed and thanks slots, the
     * age-gate scheme is on when "age_gate_enabled" is "true" and the theme supports it; a
     * legal-age user then gets the normal keys, others get the "age_gate_" keys, and with the
     * scheme off the normal keys are used. The unlock slot has no age-gate variant.
     */
    public void setAds() {
        String bannerUrl, clickUrl, targetUrl;
        boolean isShowAgeGateScheme = AppSetup.getString("age_gate_enabled").equals("true") && getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func);

        if(isShowAgeGateScheme && advertisingDelegate != null && advertisingDelegate.isUserLegalAge() ){
            bannerUrl = AppSetup.getString("ad_voting_register_medium_banner");
            clickUrl = AppSetup.getString("ad_voting_register_medium_click");
            targetUrl = AppSetup.getString("ad_voting_register_medium_target");
        } else if(isShowAgeGateScheme){
            bannerUrl = AppSetup.getString("age_gate_ad_voting_register_medium_banner");
            clickUrl = AppSetup.getString("age_gate_ad_voting_register_medium_click");
            targetUrl = AppSetup.getString("age_gate_ad_voting_register_medium_target");
        } else {
            bannerUrl = AppSetup.getString("ad_voting_register_medium_banner");
            clickUrl = AppSetup.getString("ad_voting_register_medium_click");
            targetUrl = AppSetup.getString("ad_voting_register_medium_target");
        }

        TectonicUtil.setBannerImage(this.getActivity(), (ImageView)this.registerScreen.findViewById(R.id.medium_banner), bannerUrl);
        TectonicUtil.setBannerClick(this.getActivity(), (ImageView)this.registerScreen.findViewById(R.id.medium_banner), clickUrl, targetUrl, Analytics.Action.CLICK, "Register");

        // The same three-way choice, repeated for the vote-closed banner.
        if(isShowAgeGateScheme && advertisingDelegate != null && advertisingDelegate.isUserLegalAge() ){
            bannerUrl = AppSetup.getString("ad_voting_closed_medium_banner");
            clickUrl = AppSetup.getString("ad_voting_closed_medium_click");
            targetUrl = AppSetup.getString("ad_voting_closed_medium_target");
        } else if(isShowAgeGateScheme){
            bannerUrl = AppSetup.getString("age_gate_ad_voting_closed_medium_banner");
            clickUrl = AppSetup.getString("age_gate_ad_voting_closed_medium_click");
            targetUrl = AppSetup.getString("age_gate_ad_voting_closed_medium_target");
        } else {
            bannerUrl = AppSetup.getString("ad_voting_closed_medium_banner");
            clickUrl = AppSetup.getString("ad_voting_closed_medium_click");
            targetUrl = AppSetup.getString("ad_voting_closed_medium_target");
        }

        TectonicUtil.setBannerImage(this.getActivity(), (ImageView)this.notOpenScreen.findViewById(R.id.medium_banner), bannerUrl);
        TectonicUtil.setBannerClick(this.getActivity(), (ImageView)this.notOpenScreen.findViewById(R.id.medium_banner), clickUrl, targetUrl, Analytics.Action.CLICK, "Vote Not Open");

        String type;
        // The thanks slot also reads a type and picks the tablet or phone banner URL from the
        // shared tablet flag.
        if(isShowAgeGateScheme && advertisingDelegate != null && advertisingDelegate.isUserLegalAge() ){
            type = AppSetup.getString("ad_voting_thanks_banner_type");
            bannerUrl = RMApplication.isTablet ? AppSetup.getString("ad_voting_thanks_banner_tablet"): AppSetup.getString("ad_voting_thanks_banner_phone");
            clickUrl = AppSetup.getString("ad_voting_thanks_click");
            targetUrl = AppSetup.getString("ad_voting_thanks_target");
        } else if(isShowAgeGateScheme){
            type = AppSetup.getString("ad_voting_thanks_banner_type");
            bannerUrl = RMApplication.isTablet ? AppSetup.getString("age_gate_ad_voting_thanks_banner_tablet"): AppSetup.getString("age_gate_ad_voting_thanks_banner_phone");
            clickUrl = AppSetup.getString("age_gate_ad_voting_thanks_click");
            targetUrl = AppSetup.getString("age_gate_ad_voting_thanks_target");
        } else {
            type = AppSetup.getString("ad_voting_thanks_banner_type");
            bannerUrl = RMApplication.isTablet ? AppSetup.getString("ad_voting_thanks_banner_tablet"): AppSetup.getString("ad_voting_thanks_banner_phone");
            clickUrl = AppSetup.getString("ad_voting_thanks_click");
            targetUrl = AppSetup.getString("ad_voting_thanks_target");
        }

        final String thanksClickUrl = clickUrl;
        final String thanksTargetUrl = targetUrl;

        // "image" sets a static banner, "video" downloads a clip, and any other type leaves the
        // slot as it was.
        switch(type) {
            case "image":
                TectonicUtil.setBannerImage(this.getActivity(), (ImageView)this.thanksScreen.findViewById(R.id.medium_banner), bannerUrl);
                // The votes-left count is read when setAds runs, not when the banner is tapped.
                TectonicUtil.setBannerClickWithoutVotes(this.getActivity(), (ImageView)this.thanksScreen.findViewById(R.id.medium_banner), clickUrl, targetUrl, Analytics.Action.CLICK, "Thanks For Vote", this.primaryVoteController.getVotesLeft());
                break;
            case "video":
                this.thanksScreen.findViewById(R.id.medium_banner).setVisibility(View.INVISIBLE);
                this.thanksScreen.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                if(this.getActivity() != null) {
                    // The observer hands back the cached file path. Its work is moved to the UI
                    // thread, and it does nothing once the fragment has no activity or is no
                    // longer added.
                    DownloadTools.downloadAndCacheMp4(this.getActivity(), UrlTools.fixUrl(bannerUrl), new Observer() {
                        @Override
                        public void update(Observable o, final Object arg) {
                            if(TectonicFragment.this.getActivity() == null) return;
                            if(!TectonicFragment.this.isAdded()) return;
                            TectonicFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null result leaves the spinner showing and the banner
                                    // invisible.
                                    if(arg != null) {
                                        TectonicFragment.this.getThanksScreen().findViewById(R.id.progress).setVisibility(View.GONE);
                                        final VideoView view = TectonicFragment.this.getThanksScreen().findViewById(R.id.video_view);
                                        view.setVisibility(View.VISIBLE);
                                        view.setVideoURI(Uri.parse((String)arg));
                                        FragmentActivity mActivity = TectonicFragment.this.getActivity();
                                        TectonicUtil.setBannerOnTouchClick(mActivity, view, thanksClickUrl, thanksTargetUrl, Analytics.Action.CLICK, "Thanks For Vote");
                                        view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                // The clip plays once.
                                                mp.setLooping(false);
                                            }
                                        });
                                        // Playback follows focus: gaining focus starts or resumes
                                        // the clip, and losing it pauses. The ad-click analytics
                                        // event is only sent while the thanks screen is visible.
                                        view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View v, boolean hasFocus) {
                                                if(hasFocus) {
                                                    if(!view.isPlaying()) {
                                                        view.start();
                                                    } else {
                                                        view.resume();
                                                    }

                                                    if(TectonicFragment.this.getThanksScreen() != null && TectonicFragment.this.getThanksScreen().getVisibility() == View.VISIBLE) {
                                                        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdBannerClickThanksForVote());
                                                    }
                                                } else {
                                                    view.pause();
                                                }

                                            }
                                        });
                                        // Requesting focus here fires the listener above and
                                        // starts the first playback.
                                        view.requestFocus();
                                    }

                                }
                            });
                        }
                    });
                }
        }

        // The unlock slot reads its own type and URLs with no age-gate branch.
        type = AppSetup.getString("ad_voting_unlock_banner_type");
        bannerUrl = RMApplication.isTablet ? AppSetup.getString("ad_voting_unlock_banner_tablet"): AppSetup.getString("ad_voting_unlock_banner_phone");
        clickUrl = AppSetup.getString("ad_voting_unlock_click");
        targetUrl = AppSetup.getString("ad_voting_unlock_target");

        final String unlockClickUrl = clickUrl;
        final String unlockTargetUrl = targetUrl;

        switch(type) {
            case "image":
                // For an image, the video view is hidden so the large banner is the only content.
                this.advertisementScreen.findViewById(R.id.video_view).setVisibility(View.INVISIBLE);
                this.advertisementScreen.findViewById(R.id.large_banner).setVisibility(View.VISIBLE);
                TectonicUtil.setBannerImage(this.getActivity(), (ImageView)this.advertisementScreen.findViewById(R.id.large_banner), bannerUrl);
                TectonicUtil.setBannerClick(this.getActivity(), (ImageView)this.advertisementScreen.findViewById(R.id.large_banner), clickUrl, targetUrl, Analytics.Action.CLICK, "Unlock Votes");
                break;
            case "video":
                this.advertisementScreen.findViewById(R.id.large_banner).setVisibility(View.INVISIBLE);
                this.advertisementScreen.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                // Same download-then-play flow as the thanks video, but on the ad screen, with the
                // "Unlock Votes" click label.
                DownloadTools.downloadAndCacheMp4(this.getActivity(), UrlTools.fixUrl(bannerUrl), new Observer() {
                    @Override
                    public void update(Observable o, final Object arg) {
                        if(TectonicFragment.this.getActivity() == null) return;
                        if(!TectonicFragment.this.isAdded()) return;
                        TectonicFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(arg != null) {
                                    TectonicFragment.this.getAdvertisementScreen().findViewById(R.id.progress).setVisibility(View.GONE);
                                    final VideoView view = TectonicFragment.this.getAdvertisementScreen().findViewById(R.id.video_view);
                                    view.setVisibility(View.VISIBLE);
                                    view.setVideoURI(Uri.parse((String)arg));
                                    FragmentActivity mActivity = TectonicFragment.this.getActivity();
                                    TectonicUtil.setBannerOnTouchClick(mActivity, view, unlockClickUrl, unlockTargetUrl, Analytics.Action.CLICK, "Unlock Votes");
                                    view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mp.setLooping(false);
                                        }
                                    });
                                    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v, boolean hasFocus) {
                                            if(hasFocus) {
                                                if(!view.isPlaying()) {
                                                    view.start();
                                                } else {
                                                    view.resume();
                                                }

                                                // The vote-click analytics event is sent only when
                                                // the ad screen is visible when focus is gained.
                                                if(TectonicFragment.this.getAdvertisementScreen() != null && TectonicFragment.this.getAdvertisementScreen().getVisibility() == View.VISIBLE) {
                                                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getVoteClick());
                                                }
                                            } else {
                                                view.pause();
                                            }

                                        }
                                    });
                                    view.requestFocus();
                                }

                            }
                        });
                    }
                });
        }

    }

    /**
     * When the fragment's menu visibility changes, the video on whichever of the thanks or ad
     * screens is visible is started or paused; hidden screens are left alone.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.thanksScreen != null && this.thanksScreen.getVisibility() == View.VISIBLE) {
            VideoView view = this.thanksScreen.findViewById(R.id.video_view);
            if (view != null) {
                if (menuVisible) {
                    view.start();
                } else {
                    view.pause();
                }
            }
        }

        if (this.advertisementScreen != null && this.advertisementScreen.getVisibility() == View.VISIBLE) {
            VideoView view = this.advertisementScreen.findViewById(R.id.video_view);
            if (view != null) {
                if (menuVisible) {
                    view.start();
                } else {
                    view.pause();
                }
            }
        }

    }

    /**
     * The dialog is shown from the calling thread, while the loading state is reset on the UI
     * thread so the register button becomes usable again. Does nothing if the fragment has no
     * activity.
     */
    @Override
    public void showError(Exception error) {
        FragmentActivity activity = this.getActivity();
        if(activity == null) return;
        TectonicDialogs.getInstance(activity).showError(error, this.devicesPerAccount);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TectonicFragment.this.setLoadingState(false);
            }
        });
    }

    /**
     * Reads the vote flags and editorial title from voteData and parses the poll for this service.
     * If the vote is open and visible, the primary vote wins even when a poll exists. Otherwise an
     * available poll is handled, and with no poll refreshScreenState picks between thanks, vote
     * and closed. Example: voteOpen true, voteVisible false, poll available leads to
     * handlePollObject.
     */
    @Override
    public void chooseScreenToShow() {
        if(this.isAdded() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null voteData or a missing key throws here, and the catch below turns
                        // it into an error dialog.
                        final JSONObject primaryVote = voteData.getJSONObject("primaryVote");
                        editorialContent = TectonicFragment.this.voteData.getString("editorialContent");
                        primaryVoteController.updateTitle(TectonicFragment.this.editorialContent);
                        primaryVoteController.setVoteOpen(primaryVote.getBoolean("voteOpen"));
                        primaryVoteController.setVoteVisible(primaryVote.getBoolean("voteVisible"));
                        boolean isPollingOpen = primaryVoteController.isVoteOpen() && primaryVoteController.isVoteVisible();
                        // The parser is a shared instance, so isPollObjectAvailable on the next
                        // line reports on this parse.
                        final PollObject pollObject = PollsParser.getInstance().parseResponseForPoll(TectonicFragment.this.voteData, String.valueOf(TectonicSDK.getServiceID(TectonicFragment.this.getContext())), 0);
                        boolean isPollObjectAvailable = PollsParser.getInstance().isPollObjectAvailable();
                        if (isPollingOpen && isPollObjectAvailable) refreshScreenState();
                        else{
                            if(isPollObjectAvailable) handlePollObject(pollObject);
                            else refreshScreenState();
                        }
                    } catch (Exception error) {
                        MLog.d(TAG, "chooseScreenToShow error=" + error.getMessage());
                        TectonicFragment.this.showError(error);
                    }

                }
            });
        }

    }

    @Override
    public int getDevicesPerAccount() {
        return this.devicesPerAccount;
    }

    @Override
    public FragmentManager getFragmentChildFragmentManager() {
        return this.getChildFragmentManager();
    }

    /**
     * Copies account and limit values from voteData into the vote controller, then branches on
     * "authenticated": true clears the regular poll contestants and chooses a screen, false starts
     * registration. A missing key stops the copying at that point, leaves earlier values set, and
     * shows an error.
     */
    public final void handleResponse() {
        try {
            JSONObject userAccount = this.voteData.getJSONObject("userAccount");
            boolean authenticated = userAccount.getBoolean("authenticated");
            this.devicesPerAccount = this.voteData.getInt("devicesPerAccount");
            userAccount = this.voteData.getJSONObject("userAccount");
            this.primaryVoteController.setAdEnabled(this.voteData.getBoolean("customStatus"));
            this.primaryVoteController.setMaxFreeVotes(this.voteData.getInt("maxFreeVotes"));
            this.primaryVoteController.setMaxAdVotes(this.voteData.getInt("maxAdVotes"));
            this.primaryVoteController.setFreeVotesLeft(userAccount.getInt("freeVotesLeft"));
            this.primaryVoteController.setSponsorVotesLeft(userAccount.getInt("sponsorVotesLeft"));
            this.primaryVoteController.setCanClaimSponsorCredits(userAccount.getBoolean("canClaimSponsorCredits"));
            MLog.d(TAG, "onTectonicResponse authenticated: " + authenticated);
            if(authenticated) {
                if(this.regularPollController != null)
                    this.regularPollController.resetContestants();
                this.chooseScreenToShow();
            } else {
                this.startRegistration();
            }

            try {
                // On this path a live message is shown at most once per install, tracked by the
                // stored "true" flag; the liveMessage listener shows later changes without this
                // flag.
                if(!PrefsTools.readString("key_live_msg_was_shown").equals(String.valueOf(true))) {
                    String liveMsg = this.voteData.getString("liveMessage");
                    // Requires non-empty text that differs from the last message shown. Errors
                    // here are only printed, so they do not trigger the error dialog of the outer
                    // catch.
                    if(!TextUtils.isEmpty(liveMsg) && (this.liveMessage == null || !this.liveMessage.equals(liveMsg))) {
                        this.liveMessage = liveMsg;
                        TectonicDialogs.getInstance(this.getActivity()).showLiveMessage(this.liveMessage);
                        PrefsTools.writeString("key_live_msg_was_shown", String.valueOf(true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception error) {
            MLog.d(TAG, "onTectonicResponse error=" + error.getMessage());
            this.showError(error);
        }

    }

    /**
     * Starts a license check. The result that matters arrives in the credentials callback. Empty
     * signed data or signature logs and shows the configured verification error. Otherwise the
     * signed data is Base64-encoded and passed with the signature to login. LicenseResultLogger
     * only logs the policy outcome.
     */
    public final void startRegistration() {
        if(this.getActivity() == null) {
            return;
        }

        MLog.d(TAG, "register");
        TectonicLogManager.getInstance().logEntry("register", null, null);
        String deviceId = Settings.Secure.getString(this.getActivity().getContentResolver(), "android_id");
        LicenseResultLogger callback = new LicenseResultLogger();
        // The checker is stored in the field so destroyLicenseChecker can release it when the view
        // is destroyed.
        this.licenseChecker = new LicenseChecker(this.getContext(), new ServerManagedPolicy(this.getActivity(), new AESObfuscator(licenseSalt, this.getActivity().getPackageName(), deviceId)), "YOUR_BASE64_LICENSE_PUBLIC_KEY", new LicenseChecker.CredentialsCallback() {
            @Override
            public void onCredentials(String signedData, String signature) {
                if(TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
                    MLog.d(TAG, "register onError\n signedData=" + signedData + "\n signature=" + signature);
                    TectonicLogManager.getInstance().logEntry("register", AppSetup.getString("ad_voting_error_licensing_verification"), (String)null);
                    TectonicFragment.this.showError(new Exception(AppSetup.getString("ad_voting_error_licensing_verification")));
                } else {
                    MLog.d(TAG, "register onSuccess");
                    // The signed data is encoded from its bytes in the platform default charset;
                    // the signature is passed on as received.
                    String dataBytes = Base64.encode(signedData.getBytes());
                    TectonicFragment.this.login(dataBytes,signature);
                }

            }
        });
        // Starts the asynchronous check; its results come back through the callbacks above.
        this.licenseChecker.checkAccess(callback);
    }

    /**
     * Safe to call before any registration, because a null checker is skipped.
     */
    public final void destroyLicenseChecker() {
        if(this.licenseChecker != null) {
            this.licenseChecker.onDestroy();
        }

    }

    @Override
    public void showThanksForVotingScreen(final boolean freeVotes) {
        if (this.isAdded() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TectonicFragment.this.hideAllScreens();
                    TectonicFragment.this.thanksScreen.setVisibility(View.VISIBLE);
                    ((TextView)TectonicFragment.this.thanksScreen.findViewById(R.id.voting_thanks_title)).setText(Utils.fromHtml(AppSetup.getString("voting_thanks_title_text")));
                    TextView textView = (TextView)TectonicFragment.this.thanksScreen.findViewById(R.id.voting_thanks_info);
                    String subtitle = AppSetup.getString("voting_thanks_subtitle_text");
                    textView.setText(Utils.fromHtml((subtitle.contains("{votes}") && freeVotes)
                            ? subtitle.replace("{votes}", String.valueOf(TectonicFragment.this.getPrimaryVoteController().getFreeVotesLeft()))
                            : AppSetup.getString("polling_thanks_subtitle_text")));
                    if(!freeVotes) {
                        TectonicFragment.this.getThanksContainer().setVisibility(View.GONE);
                        TectonicFragment.this.getMoreWaysText().setVisibility(View.GONE);
                        TectonicFragment.this.getMoreWaysButton().setVisibility(View.GONE);
                    } else {
                        // Here the text follows the voteShowMoreWaysButton flag, and the button
                        // copies the text's visibility.
                        TectonicFragment.this.getMoreWaysText().setVisibility(TectonicFragment.this.getResources().getBoolean(R.bool.voteShowMoreWaysButton)?View.VISIBLE:View.GONE);
                        TectonicFragment.this.getMoreWaysButton().setVisibility(TectonicFragment.this.getMoreWaysText().getVisibility());
                        TectonicFragment.this.getThanksContainer().setVisibility(View.VISIBLE);
                        // Clearing first keeps repeated calls from piling up ticks.
                        TectonicFragment.this.getThanksContainer().removeAllViews();

                        // One voted tick per total vote; with 5 total votes, five ticks are added.
                        for(int i = 0; i < TectonicFragment.this.getPrimaryVoteController().getTotalVotes(); ++i) {
                            View tickLock = View.inflate(TectonicFragment.this.getActivity(), R.layout.view_tick_lock, (ViewGroup)null);
                            ImageView tick = (ImageView)tickLock.findViewById(R.id.tick);
                            tick.setImageResource(R.drawable.theme_tectonic_vote_open_voted_icon);
                            TectonicFragment.this.getThanksContainer().addView(tickLock);
                        }
                    }

                }
            });
        }

    }

    /**
     * Shows the closed screen with a text built by String.format from total votes and device
     * count; for example, "%d votes, %d devices" with 10 and 2 gives "10 votes, 2 devices". If
     * formatting throws, the raw template is shown instead.
     */
    public final void showVoteClosedScreen() {
        if(this.isAdded() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TectonicFragment.this.hideAllScreens();
                    TectonicFragment.this.notOpenScreen.setVisibility(View.VISIBLE);
                    ((TextView)TectonicFragment.this.notOpenScreen.findViewById(R.id.title)).setText(Utils.fromHtml(AppSetup.getString("ad_voting_closed_title")));
                    String fullString;
                    try {
                        fullString = String.format(AppSetup.getString("android_ad_voting_closed_text"), TectonicFragment.this.getPrimaryVoteController().getTotalVotes(), TectonicFragment.this.getDevicesCount());
                    } catch (Exception e) {
                        fullString = AppSetup.getString("android_ad_voting_closed_text");
                    }

                    ((TextView)TectonicFragment.this.notOpenScreen.findViewById(R.id.info)).setText(Utils.fromHtml(fullString));
                }
            });
        }

    }

    /**
     * Despite its name, this shows the register screen in its loading state and refreshes the vote
     * title.
     */
    public final void showAdvertisementScreen() {
        if(this.isAdded() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TectonicFragment.this.hideAllScreens();
                    TectonicFragment.this.registerScreen.setVisibility(View.VISIBLE);
                    TectonicFragment.this.setLoadingState(true);
                    TectonicFragment.this.primaryVoteController.updateTitle(TectonicFragment.this.editorialContent);
                }
            });
        }

    }

    /**
     * The age-gate ad is refreshed before the vote is shown so the vote screen carries the current
     * banner.
     */
    public final void showPrimaryVote() {
        if(this.isAdded() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TectonicFragment.this.hideAllScreens();
                    TectonicFragment.this.primaryVoteController.initAgeGateAd();
                    TectonicFragment.this.primaryVoteController.show();
                }
            });
        }

    }

    /**
     * Switches to the offline message; a later connected event moves away from it through
     * handleResponse.
     */
    public final void showNoConnectionScreen() {
        if(this.isAdded() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TectonicFragment.this.hideAllScreens();
                    TectonicFragment.this.noConnectionScreen.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Must run on the UI thread with the views bound. Besides hiding the screens, it cancels the
     * countdown and clears the loading state, so the show methods that call it stop any running
     * countdown. Controllers are hidden only when visible.
     */
    public final void hideAllScreens() {
        this.notOpenScreen.setVisibility(View.GONE);
        this.registerScreen.setVisibility(View.GONE);
        this.thanksScreen.setVisibility(View.GONE);
        this.noConnectionScreen.setVisibility(View.GONE);
        this.advertisementScreen.setVisibility(View.GONE);
        this.handler.removeCallbacks(this.countdownRunnable);
        if(this.primaryVoteController.isVisible()) this.primaryVoteController.hide();
        if(this.regularPollController.isVisible()) this.regularPollController.hide();
        if(this.whittlePollController.isVisible()) this.whittlePollController.hide();
        this.setLoadingState(false);
    }

    /**
     * Exchanges the license data for a session. Success re-chooses the screen from voteData. On
     * error, the runnable shows the register screen and then the error dialog; because it already
     * runs on the UI thread, both nested runOnUiThread calls run at once, so the loading state
     * ends up cleared and the button enabled.
     */
    public final void login(String dataBytes, String signature) {
        MLog.d(TAG, "login");
        TectonicLogManager.getInstance().logEntry("login", null, null);
        this.sdkBridge.login(dataBytes,signature, new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "login onSuccess");
                TectonicFragment.this.chooseScreenToShow();
            }

            @Override
            public void onError(final TectonicException error) {
                // An error that arrives once the fragment is detached is dropped.
                FragmentActivity activity = TectonicFragment.this.getActivity();
                if(activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TectonicFragment.this.showAdvertisementScreen();
                        MLog.d(TectonicFragment.TAG, "login onError error=" + error.getMessage());
                        TectonicLogManager.getInstance().logEntry("login", error.getMessage(), null);
                        TectonicFragment.this.showError(error);
                    }
                });
            }
        });
    }


    /**
     * Subscribes to changes on the vote service by key, with ".*" for nested groups. Most handlers
     * store the new value and call fetchVars(0) to rebuild the whole state. The editorialContent,
     * liveMessage and userAccount handlers update in place without re-fetching.
     */
    public final void registerTectonicListeners() {
        this.sdkBridge.addListener("primaryVote.*", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "tectonicListen primaryVote change result=" + result);
                // A visibility change just re-fetches. An open-state change also resets the pager,
                // logs the new state, closes dialogs and, when the vote closes, drops the ad
                // screen flag. A value that cannot be read counts as closed.
                if(result.has("primaryVote.voteVisible")) {
                    TectonicFragment.this.fetchVars(0);
                } else if(result.has("primaryVote.voteOpen")) {
                    TectonicFragment.this.primaryVoteController.setResetViewPager(true);
                    boolean voteOpen = false;
                    try {
                        voteOpen = result.getBoolean("primaryVote.voteOpen");
                    } catch (Exception e) {
                    }
                    TectonicLogManager.getInstance().logEntry(voteOpen ? "vote open" : "vote closed", null, null);
                    TectonicDialogs.getInstance(TectonicFragment.this.getActivity()).closeDialog();
                    if (!voteOpen && TectonicFragment.this.adScreenShowing) {
                        TectonicFragment.this.adScreenShowing = false;
                    }

                    TectonicFragment.this.fetchVars(0);
                }
            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicListen primaryVote error: " + error);
            }
        });
        this.sdkBridge.addListener("polls.*", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) throws Exception {
                MLog.d(TectonicFragment.TAG, "tectonicListen polls change result=" + result);
                // Each key containing ".displayOrder" triggers fetchVars with its value as an
                // integer; a value of "2" fetches and parses poll 2. A non-numeric value throws
                // out of this callback, and several such keys in one change give several fetches.
                Iterator iterKey = result.keys();
                while(iterKey.hasNext()){
                    String nextKey = iterKey.next().toString();
                    String value = result.get(nextKey).toString();
                    MLog.d(TectonicFragment.TAG, "nextKey is " + nextKey + ", with value = " + value);
                    if(nextKey.contains(".displayOrder")){
                        TectonicFragment.this.fetchVars(Integer.valueOf(value));
                    }
                }
                try {
                    result.getBoolean(".pollOpen");
                } catch (Exception e) {
                }
                TectonicLogManager.getInstance().logEntry("poll closed", null, null);
            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicListen polls error: " + error);
            }
        });
        this.sdkBridge.addListener("devicesPerAccount", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "tectonicListen devicesPerAccount change result = " + result);
                try {
                    // If the value cannot be read, the old count stays, but the re-fetch still
                    // runs and handleResponse reads the count again from the full state.
                    devicesPerAccount = result.getInt("devicesPerAccount");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TectonicFragment.this.fetchVars(0);
            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicListen devicesPerAccount error: " + error.getMessage());
            }
        });
        this.sdkBridge.addListener("customStatus", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "tectonicListen customStatus change result = " + result);
                try {
                    TectonicFragment.this.primaryVoteController.setAdEnabled(result.getBoolean("customStatus"));
                    // Claims credits silently when ads have just been disabled, votes left equal
                    // the ad-vote maximum and a claim is allowed. For example, with maxAdVotes 3,
                    // votes left 3, customStatus false and canClaim true, a claim is made. The
                    // screen is chosen again either way.
                    if(TectonicFragment.this.primaryVoteController.getMaxAdVotes() == TectonicFragment.this.primaryVoteController.getVotesLeft() && !TectonicFragment.this.primaryVoteController.adEnabled() && TectonicFragment.this.primaryVoteController.canClaimSponsorCredits()) {
                        TectonicFragment.this.claimSponsorCredits(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TectonicFragment.this.chooseScreenToShow();
            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicListen customStatus error: " + error.getMessage());
            }
        });
        this.sdkBridge.addListener("liveMessage", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "tectonicListen liveMessage change result = " + result);
                try {
                    // Unlike handleResponse, this path does not check the stored once-only flag,
                    // so each new, different message is shown.
                    String liveMsg = result.getString("liveMessage");
                    if(!TextUtils.isEmpty(liveMsg) && (TectonicFragment.this.liveMessage == null || !TectonicFragment.this.liveMessage.equals(liveMsg))) {
                        TectonicFragment.this.liveMessage = liveMsg;
                        TectonicDialogs.getInstance(TectonicFragment.this.getActivity()).showLiveMessage(TectonicFragment.this.liveMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicListen liveMsg error: " + error.getMessage());
            }
        });
        this.sdkBridge.addListener("maxFreeVotes", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "tectonicListen maxFreeVotes change result = " + result);
                try {
                    // Stores the new free-vote cap before the re-fetch refreshes every other
                    // field.
                    TectonicFragment.this.primaryVoteController.setMaxFreeVotes(result.getInt("maxFreeVotes"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TectonicFragment.this.fetchVars(0);
            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicListen maxFreeVotes error: " + error.getMessage());
            }
        });
        this.sdkBridge.addListener("editorialContent", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) throws Exception {
                // Updates only the title text; no re-fetch or screen change follows.
                TectonicFragment.this.editorialContent = result.getString("editorialContent");
                TectonicFragment.this.primaryVoteController.updateTitle(TectonicFragment.this.editorialContent);
            }

            @Override
            public void onError(TectonicException error) {
            }
        });
        this.sdkBridge.addListener("maxAdVotes", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "tectonicListen maxAdVotes onSuccess: " + result);
                try {
                    // Stores the new ad-vote cap, then re-fetches the full state.
                    TectonicFragment.this.primaryVoteController.setMaxAdVotes(result.getInt("maxAdVotes"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TectonicFragment.this.fetchVars(0);
            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicListen maxAdVotes onError: " + error.getMessage());
            }
        });
        this.sdkBridge.addListener("userAccount.*", new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) throws Exception {
                MLog.d(TectonicFragment.TAG, "tectonicListen userAccount onSuccess: " + result);
                Iterator iterKey = result.keys();
                while(iterKey.hasNext()){
                    String nextKey = iterKey.next().toString();
                    // After the free-vote count is stored, the auto-claim check waits 1.5 seconds,
                    // so the rest of this change's keys (sponsor votes, claim permission) are
                    // applied first. It claims only with ads off, a claim allowed, and zero free
                    // and sponsor votes left. Handler() needs a Looper on the calling thread.
                    if(nextKey.contains(".freeVotesLeft")){
                        TectonicFragment.this.primaryVoteController.setFreeVotesLeft(result.getInt(nextKey));
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean claimSponsorCredits = !TectonicFragment.this.primaryVoteController.adEnabled() && TectonicFragment.this.primaryVoteController.canClaimSponsorCredits() && TectonicFragment.this.primaryVoteController.getFreeVotesLeft() == 0 && TectonicFragment.this.primaryVoteController.getSponsorVotesLeft() == 0;
                                MLog.d(TectonicFragment.TAG, "claimSponsorCredits " + claimSponsorCredits);
                                if(claimSponsorCredits) {
                                    TectonicFragment.this.claimSponsorCredits(false);
                                }

                            }
                        }, 1500L);
                    }else if(nextKey.contains(".sponsorVotesLeft")){
                        TectonicFragment.this.primaryVoteController.setSponsorVotesLeft(result.getInt(nextKey));
                    }else if(nextKey.contains(".canClaimSponsorCredits")){
                        TectonicFragment.this.primaryVoteController.setCanClaimSponsorCredits(result.getBoolean(nextKey));
                    }
                }
            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicListen userAccount onError: " + error.getMessage());
            }
        });
    }

    /**
     * REGULAR refreshes its age-gate ad and shows the regular poll. WHITTLE shows the whittle
     * poll, plus its pre-voting tip only when the host reports the vote fragment open. Any other
     * type falls back to the closed screen. The cast assumes the host activity is HomeActivity.
     */
    public final void showPollType(final PollObject.Type type) {
        if (this.isAdded() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TectonicFragment.this.hideAllScreens();
                    switch (type) {
                        case REGULAR:
                            TectonicFragment.this.regularPollController.initAgeGateAd();
                            TectonicFragment.this.regularPollController.show();
                            break;
                        case WHITTLE:
                            TectonicFragment.this.whittlePollController.show();
                            if(TectonicFragment.this.getActivity() != null && ((HomeActivity)TectonicFragment.this.getActivity()).isVoteFragmentOpen()) {
                                TectonicFragment.this.whittlePollController.showPreVotingTip(TectonicFragment.this.getActivity());
                            }
                            break;
                        default:
                            TectonicFragment.this.showVoteClosedScreen();
                    }
                }
            });
        }
    }

    /**
     * Replaces voteData and the contestant list with a fresh copy, without the change check done
     * on connect, so the pager is not reset here. A non-zero id also parses that poll.
     * handleResponse then recomputes the screen. Errors are only logged, and the current screen
     * stays.
     */
    public final void fetchVars(final int id) {
        MLog.d(TAG, "tectonicGetVars");
        this.sdkBridge.getVars(new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "tectonicGetVars onSuccess");
                TectonicFragment.this.voteData = result;
                TectonicFragment.this.primaryVoteController.setContestants(TectonicParser.parseContestants(TectonicFragment.this.voteData));
                if (id != 0) {
                    PollsParser.getInstance().parseResponseForPoll(result, String.valueOf(TectonicSDK.getServiceID(TectonicFragment.this.getContext())), id);
                }
                TectonicFragment.this.handleResponse();
            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "tectonicGetVars onError error=" + error.getMessage());
            }
        });
    }

    /**
     * Asks the service to turn sponsor credits into votes and clears the local claim permission on
     * success. With showClaimVotes, success shows the unlocked-votes dialog with the current votes
     * left and the primary vote. Failure shows the error and, with showClaimVotes, still returns
     * to the vote.
     */
    public final void claimSponsorCredits(final boolean showClaimVotes) {
        MLog.d(TAG, "claimSponsorCredits");
        this.sdkBridge.exec("claimSponsorCredits", null, new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                MLog.d(TectonicFragment.TAG, "claimSponsorCredits onSuccess " + result);
                TectonicFragment.this.primaryVoteController.setCanClaimSponsorCredits(false);
                if(showClaimVotes && TectonicFragment.this.isAdded() && TectonicFragment.this.getActivity() != null) {
                    TectonicFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TectonicDialogs.getInstance(TectonicFragment.this.getActivity()).showVotesUnlockedDialog(TectonicFragment.this.primaryVoteController.getVotesLeft());
                            TectonicFragment.this.showPrimaryVote();
                        }
                    });
                }

            }

            @Override
            public void onError(TectonicException error) {
                MLog.d(TectonicFragment.TAG, "claimSponsorCredits onError " + error.getMessage());
                TectonicFragment.this.showError(error);
                if(TectonicFragment.this.getActivity() != null && showClaimVotes && TectonicFragment.this.isAdded()) {
                    TectonicFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TectonicFragment.this.showPrimaryVote();
                        }
                    });
                }

            }
        });
    }

    /**
     * Must run on the UI thread; chooseScreenToShow calls it from its runnable. An active ad
     * screen wins. Next, an open, visible, available vote shows thanks when no votes are left (for
     * example, votesLeft 0) or the vote otherwise. Any other state shows the closed screen and
     * resets the pager.
     */
    public final void refreshScreenState() {
        this.hideAllScreens();
        boolean isPolling = this.primaryVoteController.isVoteOpen();
        boolean isVoteVisible = this.primaryVoteController.isVoteVisible();
        boolean isVoteAvailable = this.primaryVoteController.isVoteAvailable();
        // The host's open-vote timer runs only while the vote is open, visible and available;
        // dialogs are closed when it is neither open nor available.
        if (this.getActivity() != null && this.getActivity() instanceof HomeActivity) {
            if (isPolling && isVoteVisible && isVoteAvailable)
                ((HomeActivity) this.getActivity()).startOpenVoteTimer();
            else {
                ((HomeActivity) this.getActivity()).stopOpenVoteTimer();
                if(!isPolling && !isVoteAvailable)
                    TectonicDialogs.getInstance(this.getActivity()).closeDialog();
            }
        }

        if(this.adScreenShowing) {
            this.hideAllScreens();
            this.advertisementScreen.setVisibility(View.VISIBLE);
            // The countdown resumes from the current countdownSeconds instead of restarting;
            // hideAllScreens just removed any pending tick, so only one chain runs.
            this.handler.post(this.countdownRunnable);
        } else if(isPolling && isVoteVisible && isVoteAvailable) {
            if(this.primaryVoteController.getVotesLeft() == 0) {
                this.showThanksForVotingScreen(true);
            } else {
                this.showPrimaryVote();
            }
        } else {
            this.showVoteClosedScreen();
            this.primaryVoteController.resetViewPager();
        }

    }

    /**
     * A poll this user already voted on, matched by poll id and service id in PollPreferences,
     * shows the thanks screen without the vote ticks; otherwise the poll itself is shown. The
     * host's open-vote timer is started in both cases, assuming the host is HomeActivity.
     */
    public final void handlePollObject(final PollObject pollObject) {
        if (getActivity() == null) return;
        if(PollPreferences.getInstance(getActivity()).isUserAlreadyVotedForPollId(
                    pollObject.getPollId(),
                    pollObject.getServiceId())
            ) showThanksForVotingScreen(false);
        else {
            showPollType(pollObject.getPollType());
        }
        ((HomeActivity) getActivity()).startOpenVoteTimer();
    }

    /**
     * While loading, the spinner shows and the register button is disabled and dimmed to 60%
     * opacity.
     */
    public final void setLoadingState(boolean loading) {
        this.registerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        this.registerButton.setEnabled(!loading);
        this.registerButton.setAlpha(loading ? 0.6F : 1.0F);
    }

    /**
     * These private accessors give the anonymous callbacks and countdownRunnable a single path to
     * the fields.
     */
    private PrimaryVoteController getPrimaryVoteController() {
        return this.primaryVoteController;
    }

    private View getAdvertisementScreen() {
        return this.advertisementScreen;
    }

    private View getThanksScreen() {
        return this.thanksScreen;
    }

    private int getDevicesCount() {
        return this.devicesPerAccount;
    }

    private int getCountdownSeconds() {
        return this.countdownSeconds;
    }

    private Button getContinueButton() {
        return this.continueButton;
    }

    private Handler getHandler() {
        return this.handler;
    }

    private Runnable getCountdownRunnable() {
        return this.countdownRunnable;
    }

    private TextView getMoreWaysText() {
        return this.moreWaysText;
    }

    private Button getMoreWaysButton() {
        return this.moreWaysButton;
    }

    private LinearLayout getThanksContainer() {
        return this.thanksContainer;
    }

    /**
     * Returns the value it stored.
     */
    private int setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
        return countdownSeconds;
    }

    private boolean setAdScreenShowing(boolean show) {
        this.adScreenShowing = show;
        return show;
    }

    /**
     * Each tick disables the button, shows the remaining time as "00:" plus two digits,
     * decrements, and posts again after one second while the count is at least zero. From 3 the
     * button shows 00:03, 00:02 and 00:01; the fourth tick drops the count to -1 and switches to
     * the enabled "next" label at once. Minutes are fixed at "00", so 75 shows as "00:75".
     */
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if(TectonicFragment.this.isAdded()) {
                TectonicFragment.this.getContinueButton().setEnabled(false);
                String seconds = String.format(Locale.getDefault(), "00:%02d", TectonicFragment.this.getCountdownSeconds());
                String timeText = AppSetup.getString("ad_voting_leaderboard_continue");
                // Without the "{seconds}" placeholder the label is shown unchanged and the
                // remaining time is not visible.
                if(timeText.contains("{seconds}")) timeText = timeText.replace("{seconds}", seconds);

                // The style is applied again on every tick, then colour and size are set
                // explicitly on top of it.
                TectonicFragment.this.getContinueButton().setTextAppearance(TectonicFragment.this.getContext(), R.style.theme_tectonic_vote_open_continue_button_text_font_name);
                TectonicFragment.this.getContinueButton().setTextColor(ContextCompat.getColor(TectonicFragment.this.getContinueButton().getContext(), R.color.theme_tectonic_vote_open_continue_button_text_colour));
                TectonicFragment.this.getContinueButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, TectonicFragment.this.getResources().getDimension(R.dimen.theme_tectonic_vote_open_continue_button_text_size));
                TectonicFragment.this.getContinueButton().setText(timeText);
                // The field is decremented directly after the label is built, so the label shows
                // the value from before this tick.
                --TectonicFragment.this.countdownSeconds;
                if(TectonicFragment.this.getCountdownSeconds() >= 0) {
                    TectonicFragment.this.getHandler().postDelayed(TectonicFragment.this.getCountdownRunnable(), 1000L);
                } else {
                    // Below zero the button gets the "next" label, is enabled, and switches to the
                    // "next" style and the register button background.
                    TectonicFragment.this.getContinueButton().setText(AppSetup.getString("ad_voting_leaderboard_next"));
                    TectonicFragment.this.getContinueButton().setEnabled(true);

                    TectonicFragment.this.getContinueButton().setTextAppearance(TectonicFragment.this.getContext(), R.style.theme_tectonic_vote_open_next_button_text_font_name);
                    TectonicFragment.this.getContinueButton().setTextColor(ContextCompat.getColor(TectonicFragment.this.getContinueButton().getContext(), R.color.theme_tectonic_vote_open_next_button_text_colour));
                    TectonicFragment.this.getContinueButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, TectonicFragment.this.getResources().getDimension(R.dimen.theme_tectonic_vote_open_next_button_text_size));
                    TectonicFragment.this.getContinueButton().setBackgroundResource(R.drawable.theme_tectonic_register_to_vote_button_background_normal_image);
                }
            }

        }
    };

    /**
     * Shows the ad screen and starts the countdown from the setup value
     * "ad_voting_unlock_banner_timeout"; "10" gives 10 seconds, and an unparsable value such as
     * "ten" falls back to 5.
     */
    @Override
    public void showVoteAdScreen() {
        if(this.isAdded() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TectonicFragment.this.hideAllScreens();
                    TectonicFragment.this.getAdvertisementScreen().setVisibility(View.VISIBLE);
                    int countdownSeconds;
                    try {
                        countdownSeconds = Integer.valueOf(AppSetup.getString("ad_voting_unlock_banner_timeout"));
                    } catch (Exception e) {
                        MLog.d(TectonicFragment.TAG, "can't parse ad timeout: " + e.toString());
                        countdownSeconds = 5;
                    }

                    TectonicFragment.this.setCountdownSeconds(countdownSeconds);
                    TectonicFragment.this.getHandler().post(TectonicFragment.this.getCountdownRunnable());
                    // Setting the flag makes later calls to refreshScreenState return to this ad
                    // screen instead of the vote.
                    TectonicFragment.this.setAdScreenShowing(true);
                }
            });
        }

    }

    /**
     * Only logs the licensing outcome and reason codes; registration continues through the
     * credentials callback given to the LicenseChecker, not through these methods.
     */
    public class LicenseResultLogger implements LicenseCheckerCallback {
        public LicenseResultLogger() {
        }

        @Override
        public void allow(int reason) {
            MLog.d(TectonicFragment.TAG, "VoteLicenseCheckerCallback allow policyReason" + reason);
        }

        @Override
        public void dontAllow(int reason) {
            MLog.d(TectonicFragment.TAG, "VoteLicenseCheckerCallback dontAllow policyReason" + reason);
        }

        @Override
        public void applicationError(int errorCode) {
            MLog.d(TectonicFragment.TAG, "VoteLicenseCheckerCallback applicationError errorCode" + errorCode);
        }
    }
}
