package co.evrato.mercury.videoplayer.util;

import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.evrato.mercury.videoplayer.activity.BrightcoveIMAActivity;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.brightcove.player.event.Event;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the current Adobe MediaHeartbeat tracker alive and also exposes it through a weak
 * reference. Every track call first checks that a tracker exists and silently does nothing otherwise.
 */
public class HeartbeatManager {
    @Nullable
    public WeakReference<MediaHeartbeat> heartbeatRef;

    // Strong reference so the tracker is not collected while the session is running.
    @Nullable
    private MediaHeartbeat currentHeartbeat;

    /**
     * A {@link com.brightcove.player.view.BrightcovePlayer} that provides the delegate methods
     * returning the current playback time and QoS related data.
     */
    public static abstract class HeartbeatManagerInterface extends BrightcovePlayer implements MediaHeartbeat.MediaHeartbeatDelegate {

        /**
         * To get the current playback time of the video.
         * @return the current playback time
         */
        @Override
        public Double getCurrentPlaybackTime() {
            // Forwards to the subclass's getCurrentPlayback, which supplies the playhead time to
            // the heartbeat.
            return getCurrentPlayback();
        }

        /**
         * To get the current Quality of Service (QoS) data of the video
         * @return the current QoS data of the video
         */
        @Override
        public MediaObject getQoSObject() {
            // A new empty MediaObject is returned each time, so no QoS values are reported.
            return new MediaObject();
        }

        public abstract Double getCurrentPlayback();
    }

    /**
     * Retrieves the MediaHeartbeat from the WeakReference.
     *
     * @return MediaHeartbeat
     */
    @Nullable
    public final MediaHeartbeat getHeartbeat() {
        if(heartbeatRef != null) {
            return heartbeatRef.get();
        }
        return null;
    }

    /**
     * Reads the asset heartbeat.json as UTF-8 JSON. A missing file, read error or bad JSON returns
     * null instead of throwing.
     */
    public final JSONObject loadConfigJson(@NonNull AssetManager assetManager) {
        try {
            InputStream inputStream = assetManager.open("heartbeat.json");
            // available() is used as the full file size, and a single read fills the buffer.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String jsonString = new String(buffer, "UTF-8");
            return new JSONObject(jsonString);
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Retrieves the {@link MediaHeartbeatConfig}
     * from {@code heartbeat.json}.
     *
     * @param assetManager  {@link AssetManager} asset manager of the application
     * @return  {@link MediaHeartbeatConfig}
     */
    public final MediaHeartbeatConfig createHeartbeatConfig(@NonNull AssetManager assetManager, @NonNull String appVersion) {
        // A null config leaves a default MediaHeartbeatConfig, which is returned instead of null.
        JSONObject config = loadConfigJson(assetManager);
        MediaHeartbeatConfig heartbeatConfig = new MediaHeartbeatConfig();

        if (config != null) {
            try {
                // "trackingServer" is preferred over "server". If neither key exists, getString
                // throws and the remaining fields stay unset.
                heartbeatConfig.trackingServer = config.getString(!config.has("trackingServer") ? "server" : "trackingServer");
                heartbeatConfig.channel = config.getString("channel");
                heartbeatConfig.appVersion = appVersion;
                // playerName defaults to "Brightcove", and ovp below defaults to an empty string.
                // debugLogging keeps the config's default when absent. channel and ssl are
                // required keys.
                heartbeatConfig.playerName = config.has("playerName") ? config.getString("playerName") : "Brightcove";
                heartbeatConfig.ssl = config.getBoolean("ssl");

                if (config.has("debugLogging")) {
                    heartbeatConfig.debugLogging = config.getBoolean("debugLogging");
                }

                heartbeatConfig.ovp = config.has("ovp") ? config.getString("ovp") : "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return heartbeatConfig;
    }

    /**
     * The method to initilize the {@link MediaHeartbeat} for video tracking.
     *
     * @param bid   {@link BrightcoveIMAActivity}
     * @param appVersion    application version
     * @param videoDuring   video duration
     * @param videoName     video name
     * @param videoID   video id
     * @param deviceId  device id
     * @param brandPlatformId   brand platform id
     */
    public void initMediaHeartbeat(@NonNull BrightcoveIMAActivity bid, @NonNull String appVersion, double videoDuring, @NonNull String videoName, @NonNull String videoID, @NonNull String deviceId, @NonNull String brandPlatformId) {

        //Create the heartbeat config object
        MediaHeartbeatConfig mediaHeartbeatConfig = createHeartbeatConfig(bid.getAssets(), appVersion);

        //Create an instance of MediaHeartbeat.
        //An instance of BrightcoveIMAActivity is passed to the MediaHeartbeat constructor for it to be used as the MediaHeartbeatDelegate.
        //Note that BrightcoveIMAActivity implements MediaHeartbeatDelegate.
        MediaHeartbeat heartbeatTracker = new MediaHeartbeat(bid, mediaHeartbeatConfig);

        //Create a mediaObject
        MediaObject mediaObject = MediaHeartbeat.createMediaObject(videoName, videoID, videoDuring, "vod", MediaHeartbeat.MediaType.Video);

        //Metadata
        Map<String, String> mediaObjectMetadata = new HashMap<>();

        mediaObjectMetadata.put("deviceId", deviceId);
        mediaObjectMetadata.put("brandPlatformId", brandPlatformId);
        mediaObjectMetadata.put("mediaAutoPlay", "false");
        mediaObjectMetadata.put("mediaResume", "false");
        mediaObjectMetadata.put("mediaSvodContentType", "free");
        mediaObjectMetadata.put("pageType", "video");
        mediaObjectMetadata.put("screenName", "BrightcoveIMAActivity");

        // Start tracking the main video
        heartbeatTracker.trackSessionStart(mediaObject, mediaObjectMetadata);

        // Set as weak reference
        heartbeatRef = new WeakReference<>(heartbeatTracker);
        currentHeartbeat = heartbeatTracker;
    }

    /**
     * To track Brightcove ad completion via the AdEvent.
     *
     * @param event Brightcove player Event
     * @param position the current playback position
     */
    public void trackAdComplete(@NonNull com.brightcove.player.event.Event event, long position) {
        // Get the heartbeat instance from the weak reference
        MediaHeartbeat heartbeat = getHeartbeat();
        if (heartbeat == null) return;

        // An event without an "adEvent" property is ignored.
        AdEvent adEvent = (AdEvent) event.properties.get("adEvent");

        if (adEvent != null) {
            Ad currentAd = adEvent.getAd();

            // Create the ad object
            MediaObject adObject = MediaHeartbeat.createAdObject(currentAd.getTitle(), currentAd.getAdId(), position, currentAd.getDuration());

            // Track the Ad Complete
            heartbeat.trackEvent(MediaHeartbeat.Event.AdComplete, adObject, null);

            // Create the ad break object
            MediaObject adBreakObject = MediaHeartbeat.createAdBreakObject(currentAd.getTitle(), position, 0.0);

            // Track the Ad Break Complete
            heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakComplete, adBreakObject, null);
        }
    }

    /**
     * To track Brightcove ad start via the AdEvent.
     *
     * @param event Brightcove player Event
     * @param position the current playback position
     */
    public void trackAdStart(@NonNull com.brightcove.player.event.Event event, long position) {
        // Get the heartbeat instance from the weak reference
        MediaHeartbeat heartbeat = getHeartbeat();
        if (heartbeat == null) return;

        AdEvent adEvent = (AdEvent) event.properties.get("adEvent");

        if (adEvent != null) {
            Ad currentAd = adEvent.getAd();

            // Create the ad break object and track the start
            MediaObject adBreakObject = MediaHeartbeat.createAdBreakObject(currentAd.getTitle(), position, 0.0);
            // The break is opened before the ad inside it starts.
            heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakStart, adBreakObject, null);

            // Create the ad object and track the start
            MediaObject adObject = MediaHeartbeat.createAdObject(currentAd.getTitle(), currentAd.getAdId(), position, currentAd.getDuration());
            heartbeat.trackEvent(MediaHeartbeat.Event.AdStart, adObject, null);
        }
    }

    /**
     * To track video complete and session end
     * in one time.
     */
    public void trackCompleteAndSessionEnd() {
        MediaHeartbeat heartbeat = getHeartbeat();
        if (heartbeat != null) {
            // Complete must come before session end. The session is closed after the content is
            // marked finished.
            heartbeat.trackComplete();
            heartbeat.trackSessionEnd();
        }
    }

    /**
     * To track video pause state.
     */
    public void trackPause() {
        MediaHeartbeat heartbeat = getHeartbeat();
        if (heartbeat != null) {
            heartbeat.trackPause();
        }
    }

    /**
     * To track video play state.
     */
    public void trackPlay() {
        MediaHeartbeat heartbeat = getHeartbeat();
        if (heartbeat != null) {
            heartbeat.trackPlay();
        }
    }
}
