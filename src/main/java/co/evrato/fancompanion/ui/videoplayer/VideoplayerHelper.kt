/*
 * Routes a video request to one of three playback paths, chosen by a theme string resource: a
 * webview callback supplied by the caller, a Brightcove IMA activity, or VideoPlayerActivity fed a
 * VideoPlayerSource. The element overload of openVideo reduces its input to plain values and
 * delegates to the second overload. That overload first decides whether the user passes the age
 * gate and picks the matching ad URLs from AppSetup. The IMA path hands ads over as separate
 * intent extras, while the other player paths pack content and ads into the map from
 * buildAdTagMap.
 */
package co.evrato.fancompanion.ui.videoplayer

import android.app.Activity
import android.content.Intent
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate
import co.evrato.fancompanion.util.data.DataStorageRepository
import co.evrato.mercury.videoplayer.activity.BrightcoveIMAActivity
import co.evrato.mercury.videoplayer.activity.VideoPlayerActivity
import co.evrato.mercury.videoplayer.activity.VideoPlayerSource
import co.evrato.mercury.videoplayer.activity.VideoType
import uk.co.evrato.lvis.model.elements.base.Element
import java.util.HashMap

/**
 * Videoplayer helper
 */
class VideoplayerHelper(private val repository: DataStorageRepository,
                        private val advertisingDelegate: AdvertisingDelegate
) {

    /**
     * Called only for the webview type, where this helper launches nothing itself and leaves
     * playback to the caller.
     */
    interface WebviewVideoListener {
        fun proceed()
    }

    /**
     * Compared with the theme resource value; any other value falls through to the native player
     * branch.
     */
    object Types {
        const val WEB_VIEW = "webview"
        const val BRIGHTCOVE_PLAYER_IMA = "brightcove_player_ima"
        const val BRIGHTCOVE_PLAYER_VAST = "brightcove_player_vast"
        const val NATIVE_PLAYER_VAST = "native_player_vast"
    }

    /**
     * Intent extra names that the launched player activities must read with the same keys.
     */
    object Keys {
        const val KEY_VIDEO_PLAYER_SOURCE = "KEY_VIDEO_PLAYER_SOURCE"
        const val EXTRA_BRIGHTCOVE_ACCOUNT_ID = "extra_brightcove_account_id"
        const val EXTRA_BRIGHTCOVE_POLICY_ID = "extra_brightcove_policy_id"
        const val EXTRA_BRIGHTCOVE_VIDEO_ID = "extra_brightcove_video_id"
        const val EXTRA_BRIGHTCOVE_REFERENCE_ID = "extra_brightcove_video_reference"
        const val EXTRA_BRIGHTCOVE_ADS_PRE = "extra_brightcove_ads_pre"
        const val EXTRA_BRIGHTCOVE_ADS_POST = "extra_brightcove_ads_post"
        const val EXTRA_BRIGHTCOVE_PLAY_ICON = "extra_brightcove_play_icon"
        const val EXTRA_BRIGHTCOVE_PAUSE_ICON = "extra_brightcove_pause_icon"
        const val EXTRA_BRIGHTCOVE_APP_VERSION = "extra_brightcove_app_version"
        const val EXTRA_BRIGHTCOVE_DEVICE_ID = "extra_brightcove_deviceId"
        const val EXTRA_BRIGHTCOVE_BRAND_PLATFORM_ID = "extra_brightcove_brand_platform_id"
    }

    /**
     * Reads the resource on every call, so each openVideo uses the current themed value.
     */
    fun getPlaybackSupportType() = repository.getStringFromAndroidResource(co.evrato.fancompanion.R.string.theme_video_playback_support_type_func)

    fun openVideo(
            activity: Activity,
            videoElement: Element,
            playIcon: Int,
            pauseIcon: Int,
            onWebviewVideo: WebviewVideoListener?
    ) {
        // A reference id, when present, takes precedence over the video id in the VAST branch.
        val brightcoveReferenceId = LViSBridge.Parser.getBrightcoveVideoreferenceId(videoElement)
        val brightcoveVideoId = LViSBridge.Parser.getBrightcoveVideoId(videoElement)

        openVideo(
                activity,
                LViSBridge.Parser.getDataVideoUrl(videoElement),
                brightcoveReferenceId,
                brightcoveVideoId,
                !LViSBridge.Parser.getDataVideoNoads(videoElement),
                playIcon,
                pauseIcon,
                onWebviewVideo
        )
    }

    fun openVideo(
            activity: Activity,
            videoStreamUrl: String?,
            referenceIdBrightcove: String?,
            videoIdBrightcove: String?,
            advertorial: Boolean,
            playIcon: Int,
            pauseIcon: Int,
            onWebviewVideo: WebviewVideoListener?
    ) {
        // The age gate applies only when the AppSetup flag is the exact string "true" and the
        // resource boolean is true. A null resources object makes the comparison false, which
        // counts the user as passed.
        val isPassed = if (AppSetup.getString("age_gate_enabled") == "true"
                && activity.resources?.getBoolean(
                        R.bool.theme_functionality_age_gate_supported_func
                ) == true
        ) advertisingDelegate.isUserLegalAge() else true

        // Example: with the gate active and an under-age user, isPassed is false, so
        // "age_gate_ad_preroll" is read instead of "ad_preroll".
        val prerollUrl = AppSetup.getString(if (isPassed) "ad_preroll" else "age_gate_ad_preroll")

        val presponsorUrl = AppSetup.getString(if (isPassed) "ad_presponsor" else "age_gate_ad_presponsor")

        val postsponsorUrl = AppSetup.getString(if (isPassed) "ad_postsponsor" else "age_gate_ad_postsponsor")

        val postrollUrl = AppSetup.getString(if (isPassed) "ad_postroll" else "age_gate_ad_postroll")

        // Read for every branch, though only the two Brightcove branches use them.
        val brightcoveAccountId = AppSetup.getString("brightcove_account_id")
        val brightcovePolicyKey = AppSetup.getString("brightcove_policy_key")

        when (getPlaybackSupportType()) {
            Types.WEB_VIEW -> {
                // With a null listener this branch does nothing at all.
                onWebviewVideo?.proceed()
            }
            Types.BRIGHTCOVE_PLAYER_IMA -> {
                val intent = Intent(activity, BrightcoveIMAActivity::class.java)
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_ACCOUNT_ID, brightcoveAccountId)
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_POLICY_ID, brightcovePolicyKey)
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_VIDEO_ID, videoIdBrightcove)
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_REFERENCE_ID, referenceIdBrightcove)
                // Pre-roll and post-roll extras are null when the URL is null or empty, or when
                // ads are off. The sponsor URLs are not passed on this path.
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_ADS_PRE, if (prerollUrl.isNullOrEmpty() || !advertorial) null else prerollUrl)
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_ADS_POST, if (postrollUrl.isNullOrEmpty() || !advertorial) null else postrollUrl)
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_PLAY_ICON, playIcon)
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_PAUSE_ICON, pauseIcon)
                // The app version extra is a fixed literal, not read at runtime.
                intent.putExtra(Keys.EXTRA_BRIGHTCOVE_APP_VERSION, "4.1.0")
                // Device id and brand platform extras are added only when the heartbeat resource
                // is true; otherwise they are absent from the intent.
                if (repository.getBooleanFromAndroidResource(R.bool.theme_functionality_enable_analytics_heartbeat_func)) {
                    intent.putExtra(Keys.EXTRA_BRIGHTCOVE_DEVICE_ID, RMApplication.sGlobalAnalyticsTracker.getDeviceId())
                    intent.putExtra(Keys.EXTRA_BRIGHTCOVE_BRAND_PLATFORM_ID, "FC")
                }
                activity.startActivity(intent)
            }
            Types.BRIGHTCOVE_PLAYER_VAST -> {
                val isReferenceAvailable = !referenceIdBrightcove.isNullOrEmpty()
                // Example: reference "abc" and video id "123" give "abc" with the flag true. A
                // null or empty reference gives "123" with the flag false.
                val videoId = if (isReferenceAvailable) referenceIdBrightcove else videoIdBrightcove
                // Here the Content slot of the map carries a Brightcove id, not a stream URL.
                val source = VideoPlayerSource(
                        buildAdTagMap(
                                advertorial,
                                prerollUrl,
                                presponsorUrl,
                                videoId,
                                postsponsorUrl,
                                postrollUrl
                        ),
                        brightcoveAccountId,
                        brightcovePolicyKey,
                        isReferenceAvailable,
                        playIcon,
                        pauseIcon
                )
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra(Keys.KEY_VIDEO_PLAYER_SOURCE, source)
                activity.startActivity(intent)
            }
            else -> {
                // Native player, also used for any unrecognized type
                val source = VideoPlayerSource(
                        buildAdTagMap(
                                advertorial,
                                prerollUrl,
                                presponsorUrl,
                                if (videoStreamUrl.isNullOrEmpty()) null else videoStreamUrl,
                                postsponsorUrl,
                                postrollUrl
                        )
                )
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra(Keys.KEY_VIDEO_PLAYER_SOURCE, source)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Builds the five-slot map of content plus ads. With withAds false, every ad slot gets an
     * empty string. With withAds true, each slot gets the given URL, which may be null. Content is
     * always videoUrl as passed.
     */
    fun buildAdTagMap(
            withAds: Boolean,
            prerollUrl: String?,
            presponsorUrl: String?,
            videoUrl: String?,
            postsponsorUrl: String?,
            postrollUrl: String?
    ): HashMap<VideoType, String?> {
        return hashMapOf(
                VideoType.PreRollAd to if (withAds) prerollUrl else "",
                VideoType.PreSponsorAd to if (withAds) presponsorUrl else "",
                VideoType.Content to videoUrl,
                VideoType.PostSponsorAd to if (withAds) postsponsorUrl else "",
                VideoType.PostRollAd to if (withAds) postrollUrl else ""
        )
    }
}
