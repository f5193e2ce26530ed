/*
 * Plays one Brightcove video, found by reference ID or else by video ID from the launching Intent,
 * with Google IMA pre-roll and post-roll ads when the video's economics property is AD_SUPPORTED,
 * and reports playback and ad events to Adobe media heartbeat. Control runs through listeners
 * registered on the player's event emitter: didSetSource registers cue points, adsRequestForVideo
 * builds an ad request whose tag URL depends on the postRoll flag, and adCompleted or
 * didFailToPlayAd moves postRoll from false to true on the first ad and ends the session on the
 * second. The adSupported, postRoll, completed and heartbeat fields are shared across these
 * listeners. endSession stores an ended flag in shared preferences, closes the heartbeat session
 * and finishes the activity.
 */
package co.evrato.mercury.videoplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import co.evrato.itv.videoplayer.R;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;
import com.brightcove.player.model.VideoFields;
import com.brightcove.player.network.ConnectivityMonitor;
import com.brightcove.player.util.StringUtil;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a Brightcove video with Google IMA pre- and post-roll ads and Adobe heartbeat tracking.
 */
public class BrightcoveIMAActivity extends BrightcovePlayer implements MediaHeartbeat.MediaHeartbeatDelegate {

    /**
     * Intent extra keys read once in onCreate; a missing string extra leaves its field null, and a
     * missing icon extra leaves the icon field at -1.
     */
    public static final String EXTRA_BRIGHTCOVE_ACCOUNT_ID = "extra_brightcove_account_id";

    public static final String EXTRA_BRIGHTCOVE_POLICY_ID = "extra_brightcove_policy_id";

    public static final String EXTRA_BRIGHTCOVE_VIDEO_ID = "extra_brightcove_video_id";

    /**
     * When this extra is non-empty, the lookup uses it and the video ID extra is ignored.
     */
    public static final String EXTRA_BRIGHTCOVE_REFERENCE_ID = "extra_brightcove_video_reference";

    /**
     * Ad tag URL templates for the pre-roll and post-roll; a null template makes buildAdTagUrl
     * return an empty string.
     */
    public static final String EXTRA_BRIGHTCOVE_ADS_PRE = "extra_brightcove_ads_pre";

    public static final String EXTRA_BRIGHTCOVE_ADS_POST = "extra_brightcove_ads_post";

    public static final String EXTRA_BRIGHTCOVE_APP_VERSION = "extra_brightcove_app_version";

    public static final String EXTRA_BRIGHTCOVE_PLAY_ICON = "extra_brightcove_play_icon";

    public static final String EXTRA_BRIGHTCOVE_PAUSE_ICON = "extra_brightcove_pause_icon";

    /**
     * Both the device ID and the brand platform ID must be non-empty, or startHeartbeat returns
     * without creating a heartbeat.
     */
    public static final String EXTRA_BRIGHTCOVE_DEVICE_ID = "extra_brightcove_deviceId";

    public static final String EXTRA_BRIGHTCOVE_BRAND_PLATFORM_ID = "extra_brightcove_brand_platform_id";

    /**
     * Placeholder tokens that buildAdTagUrl replaces after turning square brackets into %%, so a
     * template holding [CORRELATOR] matches the token %%CORRELATOR%%.
     */
    public static final String CORRELATOR = "%%CORRELATOR%%";
    public static final String PLATFORM = "%%PLATFORM%%";
    public static final String APP_STORE_URL = "%%APP_ID%%";
    public static final String TIMESTAMP = "%%TIMESTAMP%%";
    public static final String TYPE = "%%TYPE%%";

    /**
     * Shared preferences file and key for the ended flag, which is written false in onCreate and
     * true in endSession.
     */
    public static final String VIDEO_SH = "VIDEO_SH";
    public static final String VIDEO_IS_ENDED_KEY = "VIDEO_IS_ENDED_KEY";

    private final String logTag = BrightcoveIMAActivity.class.getSimpleName();

    /**
     * Taken from the video view in onCreate; all playback, ad and configuration listeners and the
     * catalog use this emitter.
     */
    private EventEmitter eventEmitter;
    /**
     * Created at the end of registerAdListeners; the adsRequestForVideo listener reads its video
     * ad player each time it builds an ad display container.
     */
    private GoogleIMAComponent imaComponent;

    private String accountId;
    private String policyId;
    private String videoId;
    private String referenceId;
    private String adsPreUrl;
    private String adsPostUrl;
    private String appPackageName;
    private String appVersion;
    private String deviceId;
    private String brandPlatformId;

    private ImageView playPauseButton;
    private ProgressBar disconnectProgressView;
    private FrameLayout progressView;

    /**
     * Drawable resource IDs passed straight to setImageResource; -1 is the value kept when the
     * extra is absent.
     */
    private int playIconResId = -1;
    private int pauseIconResId = -1;

    /**
     * Set from the catalog result; when false no cue points are emitted and the completed event
     * ends the session at once.
     */
    private boolean adSupported;
    /**
     * False until the first ad completes or fails to play; once true, the next ad request uses the
     * post-roll URL and the next ad completion or failure ends the session.
     */
    private boolean postRoll;
    /**
     * Set by the completed event so getCurrentPlaybackTime reports the full duration instead of
     * the player position.
     */
    private boolean completed;
    /**
     * Read only by the connectivity listener; while true, an offline notice returns before the
     * seek bar is disabled.
     */
    private boolean offline = false;

    /**
     * Null unless startHeartbeat ran with both IDs present, so every use checks for null first.
     */
    MediaHeartbeat heartbeat;

    /**
     * Video duration in seconds, derived from milliseconds; 90500 ms gives 90.5.
     */
    private double videoDurationSeconds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and the video view field assigned before super.onCreate, so that
        // field is already set when the base class's onCreate runs.
        setContentView(R.layout.activity_brightcove_ima);
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        super.onCreate(savedInstanceState);
        progressView = findViewById(R.id.view_progress_bar);
        disconnectProgressView = findViewById(R.id.disconnect_progress_bar);
        // The loading overlay stays up until setVideo, play or adStarted hides it.
        showProgressView();
        fullScreen();

        Intent intent = getIntent();
        accountId = intent.getStringExtra(EXTRA_BRIGHTCOVE_ACCOUNT_ID);
        policyId = intent.getStringExtra(EXTRA_BRIGHTCOVE_POLICY_ID);
        videoId = intent.getStringExtra(EXTRA_BRIGHTCOVE_VIDEO_ID);
        referenceId = intent.getStringExtra(EXTRA_BRIGHTCOVE_REFERENCE_ID);
        adsPreUrl = intent.getStringExtra(EXTRA_BRIGHTCOVE_ADS_PRE);
        adsPostUrl = intent.getStringExtra(EXTRA_BRIGHTCOVE_ADS_POST);
        appVersion = intent.getStringExtra(EXTRA_BRIGHTCOVE_APP_VERSION);
        playIconResId = intent.getIntExtra(EXTRA_BRIGHTCOVE_PLAY_ICON, -1);
        pauseIconResId = intent.getIntExtra(EXTRA_BRIGHTCOVE_PAUSE_ICON, -1);
        deviceId = intent.getStringExtra(EXTRA_BRIGHTCOVE_DEVICE_ID);
        brandPlatformId = intent.getStringExtra(EXTRA_BRIGHTCOVE_BRAND_PLATFORM_ID);

        // Substituted for the app ID token in ad tag URLs.
        appPackageName = getApplicationContext().getPackageName();
        eventEmitter = brightcoveVideoView.getEventEmitter();
        // Resets the ended flag at start, so a reader of the preference sees false while this
        // playback is running.
        saveEndedState(false);
        // Listeners are registered before the catalog lookup, so events emitted once the video is
        // added reach them.
        registerPlaybackListeners();
        registerAdListeners();

        Map<String, Object> properties = new HashMap<>();
        // Arrays.asList returns a fixed-size list, so the defaults are copied into an ArrayList
        // before HLSURL is removed; the rest is joined with commas as the video_fields parameter.
        List<String> videoFields = new ArrayList<>(Arrays.asList(VideoFields.DEFAULT_FIELDS));
        videoFields.remove("HLSURL");
        properties.put("video_fields", StringUtil.join(videoFields, ","));

        Catalog catalog = new Catalog(eventEmitter, accountId, policyId);

        // A non-empty reference ID selects lookup by reference; otherwise the video ID is used.
        if (!TextUtils.isEmpty(referenceId)) {
            catalog.findVideoByReferenceID(referenceId, properties, new VideoListener() {

                @Override
                public void onVideo(Video video) {
                    brightcoveVideoView.add(video);
                    // String.valueOf turns a missing economics value into the text "null", which
                    // leaves adSupported false.
                    adSupported = String.valueOf(
                            video.getProperties().get("economics")).contentEquals
                            ("AD_SUPPORTED");

                    // Starts heartbeat tracking before playback begins so the play event can reach
                    // trackPlay; playback then starts if it is not already running.
                    startHeartbeat(video);
                    resumeIfPaused();
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(logTag, "catalog onError = " + errorMessage);
                    // showError shows a message and then ends the session, closing the activity.
                    showError(errorMessage);
                }
            });
        } else {
            catalog.findVideoByID(videoId, properties, new VideoListener() {

                @Override
                public void onVideo(Video video) {
                    brightcoveVideoView.add(video);
                    // Same handling as the reference ID branch: a missing economics value leaves
                    // adSupported false.
                    adSupported = String.valueOf(
                            video.getProperties().get("economics")).contentEquals
                            ("AD_SUPPORTED");

                    startHeartbeat(video);
                    resumeIfPaused();
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(logTag, "catalog onError = " + errorMessage);
                    showError(errorMessage);
                }
            });
        }
    }

    /**
     * Pauses on every pause; the connectivity listener added in onStart is removed only when the
     * activity is finishing.
     */
    @Override
    public void onPause() {
        super.onPause();
        brightcoveVideoView.pause();
        if (isFinishing()) {
            ConnectivityMonitor.getInstance(this).removeListener(connectivityListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback on each resume, including the first one after onCreate.
        brightcoveVideoView.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        ConnectivityMonitor.getInstance(this).addListener(connectivityListener);
    }

    /**
     * The button field is looked up again on each call, and the configurationChanged listener
     * calls this again, so the field tracks the current view.
     */
    private void initPlayPauseButton() {
        playPauseButton = findViewById(R.id.imageViewPlayPause);
        setPlayPauseIcon(brightcoveVideoView.isPlaying());
    }

    /**
     * Looks the view up on each call and does nothing when no media controller view is present.
     */
    private void hidePlayPauseButton() {
        View playPauseButton = findViewById(R.id.imageViewPlayPause);
        if (playPauseButton != null) {
            playPauseButton.setVisibility(View.GONE);
        }
    }

    private void showPlayPauseButton() {
        View playPauseButton = findViewById(R.id.imageViewPlayPause);
        if (playPauseButton != null) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon while paused; does nothing before
     * initPlayPauseButton has found the button.
     */
    private void setPlayPauseIcon(boolean isPlaying) {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(isPlaying ? pauseIconResId : playIconResId);
        }
    }

    private void showDisconnectProgress() {
        disconnectProgressView.setVisibility(View.VISIBLE);
    }

    private void hideDisconnectProgress() {
        disconnectProgressView.setVisibility(View.GONE);
    }

    private void showProgressView() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgressView() {
        progressView.setVisibility(View.GONE);
    }

    private void enableSeekBar() {
        BrightcoveSeekBar seekBar = findViewById(R.id.seek_bar);
        if (seekBar != null) {
            seekBar.setEnabled(true);
        }
    }

    private void disableSeekBar() {
        BrightcoveSeekBar seekBar = findViewById(R.id.seek_bar);
        if (seekBar != null) {
            seekBar.setEnabled(false);
        }
    }

    private void pauseIfPlaying() {
        if (brightcoveVideoView.isPlaying())
            brightcoveVideoView.pause();
    }

    private void resumeIfPaused() {
        if (!brightcoveVideoView.isPlaying())
            brightcoveVideoView.start();
    }

    /**
     * apply writes the preference asynchronously, so the call returns before the value is on disk.
     */
    private void saveEndedState(boolean state) {
        SharedPreferences sharedPref = getSharedPreferences(VIDEO_SH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(VIDEO_IS_ENDED_KEY, state);
        editor.apply();
    }

    /**
     * Back press skips the default handling and goes through endSession, so the ended flag and
     * heartbeat end are recorded before finishing.
     */
    @Override
    public void onBackPressed() {
        endSession();
    }

    /**
     * The ended flag is stored and the heartbeat closed with complete then session end before the
     * activity finishes.
     */
    private void endSession() {
        saveEndedState(true);

        if (heartbeat != null) {
            heartbeat.trackComplete();
            heartbeat.trackSessionEnd();
        }

        finish();
    }

    private void showError(String error) {
        String sUnknownError = getString(R.string.text_unknown_error);
        String sNoDataException = getString(R.string.text_no_data_was_found_error);

        // If the error text contains the localized no-data message, that message is shown; any
        // other error shows the unknown-error text.
        String textError = error.contains(sNoDataException) ? sNoDataException : sUnknownError;

        Toast.makeText(this, textError, Toast.LENGTH_LONG).show();
        endSession();
    }

    /**
     * Called after the pre-roll finishes or fails; adsRequestForVideo removes the controller while
     * an ad request is being built.
     */
    private void setupMediaController(BaseVideoView videoView) {
        videoView.setMediaController(new BrightcoveMediaController(videoView,
                R.layout.my_media_controller));

        initPlayPauseButton();

        eventEmitter.on("configurationChanged", new EventListener() {
            @Override
            public void processEvent(Event event) {
                initPlayPauseButton();
            }
        });
    }

    /**
     * Registers one AD cue point before the content and one after it, which lead to the pre-roll
     * and post-roll ad requests; nothing is registered for videos that are not ad-supported.
     */
    private void emitCuePoints() {
        if (!adSupported)
            return;

        // Both cue points share one details map, and both emits reuse one properties map
        HashMap<String, Object> cuePointDetails = new HashMap<>();
        CuePoint preroll = new CuePoint(CuePoint.PositionType.BEFORE, CuePoint.CuePointType.AD, cuePointDetails);
        Map<String, Object> cuePointProperties;
        cuePointProperties = new HashMap<>();
        cuePointProperties.put("cue_point", preroll);
        eventEmitter.emit("setCuePoint", cuePointProperties);

        CuePoint postroll = new CuePoint(CuePoint.PositionType.AFTER, CuePoint.CuePointType.AD, cuePointDetails);
        cuePointProperties.put("cue_point", postroll);
        eventEmitter.emit("setCuePoint", cuePointProperties);
    }

    private void registerPlaybackListeners() {
        eventEmitter.on("setVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // setVideo and play both hide the loading overlay, whichever comes first.
                hideProgressView();
            }
        });
        eventEmitter.on("play", new EventListener() {
            @Override
            public void processEvent(Event event) {
                hideProgressView();
                setPlayPauseIcon(true);

                // Heartbeat tracking is skipped when startHeartbeat did not create a session.
                if (heartbeat != null)
                    heartbeat.trackPlay();
            }
        });
        eventEmitter.on("pause", new EventListener() {
            @Override
            public void processEvent(Event event) {
                setPlayPauseIcon(false);

                if (heartbeat != null)
                    heartbeat.trackPause();
            }
        });
        eventEmitter.on("completed", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // For ad-supported videos the session stays open after content ends so the
                // post-roll can play; the ad listeners end it.
                completed = true;
                showProgressView();
                if (!adSupported)
                    endSession();
            }
        });
        eventEmitter.on("error", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Map<String, Object> properties = event.getProperties();

                // Only HTTP data source errors are treated as lost connectivity; the connectivity
                // listener restores the controls once the device is online again.
                if (!properties.isEmpty() && properties.get("error") instanceof HttpDataSource.HttpDataSourceException) {
                    showDisconnectProgress();
                    pauseIfPlaying();
                    hidePlayPauseButton();
                    disableSeekBar();
                }
            }
        });
    }

    private void registerAdListeners() {
        // Cue points are emitted once the source is set, so the IMA component has them before
        // playback.
        eventEmitter.on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                emitCuePoints();
            }
        });

        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        // Records the ad start in heartbeat and removes the loading overlay shown while the ad was
        // requested.
        eventEmitter.on("adStarted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                trackAdStart(event);
                hideProgressView();
                Log.v(logTag, event.getType());
            }
        });

        eventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event event) {

                // A failed ad is handled like a completed one: the first counts as the pre-roll
                // and brings up the controller, a second ends the session.
                if (!postRoll) {
                    postRoll = true;
                    showProgressView();
                    setupMediaController(brightcoveVideoView);

                } else {
                    endSession();
                }
                Log.v(logTag, event.getType());
            }
        });

        eventEmitter.on("adCompleted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Heartbeat is told of the ad completion before postRoll changes, so the pre-roll
                // is still reported at position 0.
                trackAdComplete(event);

                if (!postRoll) {
                    postRoll = true;
                    showProgressView();
                    setupMediaController(brightcoveVideoView);

                } else {
                    endSession();
                }
                Log.v(logTag, event.getType());
            }
        });


        // Runs for each ad cue point: the controller is removed during the ad, a single request is
        // built with the tag URL chosen by postRoll, and respond hands it back to the emitter for
        // the IMA component.
        eventEmitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                brightcoveVideoView.setMediaController((BrightcoveMediaController) null);
                showProgressView();

                AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
                adDisplayContainer.setPlayer(imaComponent.getVideoAdPlayer());
                adDisplayContainer.setAdContainer(brightcoveVideoView);

                // Create an AdsRequest object to hold the ad tag and the AdDisplayContainer.
                AdsRequest request = sdkFactory.createAdsRequest();
                request.setAdTagUrl(buildAdTagUrl(postRoll));
                request.setAdDisplayContainer(adDisplayContainer);

                ArrayList<AdsRequest> adsRequests = new ArrayList<>(1);
                adsRequests.add(request);
                event.properties.put("adsRequests", adsRequests);
                eventEmitter.respond(event);
            }
        });

        // Created after the listeners are registered; imaComponent is only read later inside the
        // adsRequestForVideo listener.
        imaComponent = new GoogleIMAComponent(brightcoveVideoView, eventEmitter);
    }

    /**
     * Brackets become %% and then each token is replaced; for a template ending in
     * &c=[CORRELATOR]&t=[TYPE], a tablet gets &c= followed by the current millis and &t=big, a
     * phone gets &t=small.
     */
    private String buildAdTagUrl(boolean isPostroll) {

        String adUrl;

        if (!isPostroll) {
            if (adsPreUrl != null) {
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                // TIMESTAMP and CORRELATOR each read the clock separately, so the two values can
                // differ by a millisecond.
                adUrl = adsPreUrl.replaceAll("\\[", "%%").replaceAll("\\]", "%%")
                        .replaceAll(TIMESTAMP, String.valueOf(System.currentTimeMillis()))
                        .replace(CORRELATOR, String.valueOf(System.currentTimeMillis()))
                        .replace(APP_STORE_URL, appPackageName).replace(TYPE, isTablet ? "big" : "small")
                        .replace(PLATFORM, "android");
                Log.d(logTag, "preroll = " + adUrl);
                return adUrl;
            } else {
                Log.d(logTag, "urlAdPreRoll missed");
                return "";
            }
        } else {
            if (adsPostUrl != null) {
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                adUrl = adsPostUrl.replaceAll("\\[", "%%").replaceAll("\\]", "%%")
                        .replaceAll(TIMESTAMP, String.valueOf(System.currentTimeMillis()))
                        .replace(CORRELATOR, String.valueOf(System.currentTimeMillis()))
                        .replace(APP_STORE_URL, appPackageName).replace(TYPE, isTablet ? "big" : "small")
                        .replace(PLATFORM, "android");
                Log.d(logTag, "postroll = " + adUrl);
                return adUrl;
            } else {
                Log.d(logTag, "urlAdPostRoll missed");
                return "";
            }
        }

    }

    @Nullable
    @Override
    public Double getCurrentPlaybackTime() {
        // Integer division truncates the position to whole seconds, so 12345 ms gives 12.0; after
        // completion the full duration is reported instead.
        return completed ? videoDurationSeconds : (double) (brightcoveVideoView.getCurrentPosition() / 1000);
    }

    /**
     * Reads the heartbeat.json asset into a buffer sized by available() and parses it; an IO or
     * JSON failure is printed and the method returns null.
     */
    private JSONObject loadHeartbeatConfig() {
        JSONObject json = null;
        try {
            InputStream is = getAssets().open("heartbeat.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String jsonStr = new String(buffer, "UTF-8");
            json = new JSONObject(jsonStr);

        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }


    /**
     * Returns without tracking when either ID is empty; otherwise opens a heartbeat session for
     * the video as video-on-demand with fixed context data.
     */
    void startHeartbeat(Video video) {

        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(brandPlatformId))
            return;

        heartbeat = new MediaHeartbeat(this, createHeartbeatConfig());
        videoDurationSeconds = video.getDuration() / 1000.0;

        MediaObject mediaObj = MediaHeartbeat.createMediaObject(
                video.getName(),
                video.getId(),
                videoDurationSeconds,
                "vod",
                MediaHeartbeat.MediaType.Video);

        Map<String, String> contextData = new HashMap<>();
        contextData.put("deviceId", deviceId);
        contextData.put("brandPlatformId", brandPlatformId);
        contextData.put("mediaAutoPlay", "false");
        contextData.put("mediaResume", "false");
        contextData.put("mediaSvodContentType", "free");
        contextData.put("pageType", "video");
        contextData.put("screenName", "BrightcoveIMAActivity");

        heartbeat.trackSessionStart(mediaObj, contextData);
    }

    /**
     * Reports an ad break start then an ad start; pod and ad position are 0 for the pre-roll and 1
     * for the post-roll, and events without an AdEvent are ignored.
     */
    void trackAdStart(Event e) {
        if (heartbeat != null) {
            AdEvent adEvent = (AdEvent) e.properties.get("adEvent");
            if (adEvent != null) {
                Ad ad = adEvent.getAd();

                MediaObject mediaObj = MediaHeartbeat.createAdBreakObject(
                        ad.getTitle(),
                        postRoll ? 1L : 0L, // pod position (# in the current number of breaks)
                        0.0); // startTime
                heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakStart, mediaObj, null);

                MediaObject adObj = MediaHeartbeat.createAdObject(
                        ad.getTitle(),
                        ad.getAdId(),
                        postRoll ? 1L : 0L, // position (# in the current pod)
                        ad.getDuration());
                heartbeat.trackEvent(MediaHeartbeat.Event.AdStart, adObj, null);
            }
        }
    }

    /**
     * Reports the ad completion then the break completion, the reverse of the order in
     * trackAdStart.
     */
    void trackAdComplete(Event e) {
        if (heartbeat != null) {
            AdEvent adEvent = (AdEvent) e.properties.get("adEvent");
            if (adEvent != null) {
                Ad ad = adEvent.getAd();

                MediaObject mediaObj = MediaHeartbeat.createAdObject(
                        ad.getTitle(),
                        ad.getAdId(),
                        postRoll ? 1L : 0L,
                        ad.getDuration());
                heartbeat.trackEvent(MediaHeartbeat.Event.AdComplete, mediaObj, null);

                MediaObject podObj = MediaHeartbeat.createAdBreakObject(
                        ad.getTitle(),
                        postRoll ? 1L : 0L,
                        0.0); // startTime
                heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakComplete, podObj, null);
            }
        }
    }

    /**
     * Fills the config from the JSON asset; when the asset is missing or unreadable the config
     * keeps its defaults, and a missing key stops filling at that key.
     */
    MediaHeartbeatConfig createHeartbeatConfig() {
        JSONObject json = loadHeartbeatConfig();
        MediaHeartbeatConfig config = new MediaHeartbeatConfig();

        if (json != null) {
            try {
                config.trackingServer = json.getString("server");
                config.channel = json.getString("channel");
                config.appVersion = appVersion;
                config.playerName = "Brightcove";
                config.ssl = json.getBoolean("ssl");
                config.debugLogging = json.getBoolean("debugLogging");
                config.ovp = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return config;
    }


    @Override
    public MediaObject getQoSObject() {
        return new MediaObject();
    }


    /**
     * Going online hides the disconnect spinner, restores the controls and resumes playback; going
     * offline disables the seek bar unless the offline field is set.
     */
    private final ConnectivityMonitor.Listener connectivityListener = new ConnectivityMonitor.Listener() {
        @Override
        public void onConnectivityChanged(boolean online,
                                          @Nullable NetworkInfo activeNetworkInfo) {
            if (online) {
                hideDisconnectProgress();
                showPlayPauseButton();
                enableSeekBar();
                resumeIfPaused();
            } else {
                if (offline) return;
                disableSeekBar();
            }
        }
    };

}
