/*
 * Starts the full-screen video player and keeps one shared grid player. The two builders map each
 * playback slot (pre-roll, pre-sponsor, content, post-sponsor, post-roll) to a source, taking the
 * four ad sources from AppSetup strings only when ads are shown. openExternalVideoPlayer picks one
 * of those maps, wraps it with the account, policy and icon options in a VideoPlayerSource, and
 * hands it to VideoPlayerActivity as an Intent extra.
 */
package co.evrato.fancompanion.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.videoplayer.activity.VideoPlayerActivity;
import co.evrato.mercury.videoplayer.activity.VideoPlayerSource;
import co.evrato.mercury.videoplayer.activity.VideoType;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayer;

import java.util.HashMap;

public class VideoHelper {

    /**
     * Single shared instance, created by getGridVideoPlayer on its first call rather than when the
     * class loads.
     */
    public static GridVideoPlayer gridVideoPlayer;

    /**
     * The anonymous HashMap subclass fills itself in an instance initializer. All five keys are
     * always present: with showAds false and videoId v, the four ad keys map to null and Content
     * maps to v.
     */
    public static HashMap<VideoType, String> buildAdSourceMap(final boolean showAds, final String videoId) {
        return new HashMap<VideoType, String>() {{
            put(VideoType.PreRollAd, showAds ? AppSetup.getString("ad_preroll") : null);
            put(VideoType.PreSponsorAd, showAds ? AppSetup.getString("ad_presponsor") : null);
            put(VideoType.Content, videoId);
            put(VideoType.PostSponsorAd, showAds ? AppSetup.getString("ad_postsponsor") : null);
            put(VideoType.PostRollAd, showAds ? AppSetup.getString("ad_postroll") : null);
        }};
    }

    /**
     * Same five slots as buildAdSourceMap, but the ad sources come from the age-gate setup keys.
     */
    public static HashMap<VideoType, String> buildAgeGateSourceMap(final boolean showAds, final String videoId) {
        return new HashMap<VideoType, String>() {{
            put(VideoType.PreRollAd, showAds ? AppSetup.getString("age_gate_ad_preroll") : null);
            put(VideoType.PreSponsorAd, showAds ? AppSetup.getString("age_gate_ad_presponsor") : null);
            put(VideoType.Content, videoId);
            put(VideoType.PostSponsorAd, showAds ? AppSetup.getString("age_gate_ad_postsponsor") : null);
            put(VideoType.PostRollAd, showAds ? AppSetup.getString("age_gate_ad_postroll") : null);
        }};
    }

    /**
     * Creates the player on the first call and returns that same instance afterwards, unless the
     * public field is reassigned.
     */
    public static GridVideoPlayer getGridVideoPlayer() {
        if (VideoHelper.gridVideoPlayer == null) {
            VideoHelper.gridVideoPlayer = new GridVideoPlayer();
        }

        return VideoHelper.gridVideoPlayer;
    }

    /**
     * Passes no account or policy id, turns custom icons off, and uses -1 for both icon resources.
     */
    public static void openExternalVideoPlayer(final Context context, final String videoId, final boolean showAds, final boolean requires19, final boolean showAgeGate) {
        VideoHelper.openExternalVideoPlayer(context, videoId, showAds, requires19, showAgeGate, null, null, false, -1, -1);
    }

    public static void openExternalVideoPlayer(final Context context, final String videoId, final boolean showAds, final boolean requires19, final boolean showAgeGate, final String accountId, final String policyId, final boolean customIcons, final int playIcon, final int pauseIcon) {
        // Content that needs API 19 on an older device shows a toast and starts no activity.
        if (requires19 && Build.VERSION.SDK_INT < DeviceTools.API19()) {
            PopupTools.showToast(context, AppSetup.getString("error_not_supported_os_version"));
        }
        else {
            final HashMap<VideoType, String> videoSources = new HashMap<>();

            // A true showAgeGate selects the age-gate map and false selects the plain ad map.
            if (!showAgeGate) {
                videoSources.clear();
                videoSources.putAll(buildAdSourceMap(showAds, videoId));
            }
            else {
                videoSources.clear();
                videoSources.putAll(buildAgeGateSourceMap(showAds, videoId));
            }

            // The first argument is null; the map carries every slot, including the null ad
            // entries.
            final VideoPlayerSource source = new VideoPlayerSource(null, videoSources, accountId, policyId, customIcons, playIcon, pauseIcon);
            final Intent intent = new Intent(context, VideoPlayerActivity.class);
            // The source is sent as an Intent extra, so VideoPlayerSource must be a type an Intent
            // can carry.
            intent.putExtra("KEY_VIDEO_PLAYER_SOURCE", source);
            context.startActivity(intent);
        }
    }

}
