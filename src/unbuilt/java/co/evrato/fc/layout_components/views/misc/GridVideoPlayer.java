package co.evrato.fc.layout_components.views.misc;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Holds a single ExoPlayer that is moved between grid cell views. playingPosition and
 * lastInnerPosition record which item and inner slot are currently playing, and -1 means none.
 */
public class GridVideoPlayer {

    public static final String TAG = GridVideoPlayer.class.getSimpleName();
    public SimpleExoPlayer player;
    public int playingPosition = -1;
    public int lastInnerPosition = -1;
    public GridVideoPlayerView playerView;

    /**
     * Plays a given Video
     *
     * @param context The context on which the video is to be played
     * @param path The path of the video to be played
     * @param playerView The view on which it is to be shown
     */
    private void play(Context context, String path,
                      GridVideoPlayerView playerView) {
        Log.d(TAG, "play url=" + path);
        SimpleExoPlayer player = getPlayer(context);
        // The video surface is moved from the view that was showing it before to the new view,
        // which can be null on the first play.
        GridVideoPlayerView.switchTargetView(player, this.playerView, playerView);
        playerView.requestFocus();
        // Playback always starts muted in the new view.
        playerView.toggleMute(true, false);

        //Starting player
        player.prepare(getVideoSource(context, path));

        // keep the new view reference
        this.playerView = playerView;
    }

    /**
     * Returns the shared player, creating it on first use
     *
     * @param context The context on which the player is to be initialised
     */
    private SimpleExoPlayer getPlayer(Context context) {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
            // Set only once, when the player is created; pause and resume toggle this flag later.
            player.setPlayWhenReady(true); //run file/link when ready to play.
        }
        return player;
    }

    /**
     * Builds the media source for the given path, HLS for .m3u8 paths
     *
     * @param context The context on which the player is to be initialised
     * @param path The path of the video
     */
    private MediaSource getVideoSource(Context context, String path) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new
                DefaultDataSourceFactory(context, Util.getUserAgent(context, GridVideoPlayer.class.getSimpleName()), bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // Paths ending in .m3u8 are played as HLS and everything else goes through the extractor
        // source. Query strings are ignored because only the uri path is checked.
        if(Uri.parse(path).getPath().endsWith(".m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(path));
        } else {
            return new ExtractorMediaSource(Uri.parse(path),
                    dataSourceFactory, extractorsFactory, null, null);
        }
    }

    /**
     * Returns the visible percentage of the given view
     */
    private float getVisiblePercentage(boolean isVisible, View view) {
        // For a view of height 200 with y at -50, this gives 75. When isVisible is false it
        // returns 100.
        float y = view.getY();
        float hidden = y < 0 ? -y
                : Math.max(0, y + view.getHeight() - ((View) view.getParent()).getHeight());
        return isVisible ? (100f * (1 - (hidden / view.getHeight()))) : 100f;
    }

    /**
     * Get position
     *
     * @return position of the video
     */
    public long getPosition() {
        // This throws if nothing has been played yet, because the player is created lazily.
        return this.player.getCurrentPosition();
    }

    /**
     * Plays the video of the given view, or resumes it if it is already shown there
     *
     * @param context The context on which the video is to be played
     * @param pair The item position and its player view, the view being null if there is none
     * @param isPlayVideo When true, playback is not resumed
     */
    public void maybePlayVideo(Context context,
                               Pair<Integer, GridVideoPlayerView> pair,
                               boolean isPlayVideo) {
        if (pair.second != null) {
            // Integer is compared with != here, so boxed values outside the small cached range can
            // differ by identity even when they are equal.
            if (pair.first != playingPosition) {
                playingPosition = pair.first;
                lastInnerPosition = pair.second.innerPosition;
                play(context, (String) pair.second.getTag(), pair.second);
            } else if (pair.second.innerPosition != lastInnerPosition) {
                lastInnerPosition = pair.second.innerPosition;
                play(context, (String) pair.second.getTag(), pair.second);
            } else {
                // check if visible state
                // video already playing in the target view
                if (this.playerView.getVideoSurfaceView().isAvailable()) {
                    // already in visible state - maybe playback is paused so resume it
                    resume(isPlayVideo);
                } else {
                    // probably in partial visible state - it was not played initially so lets do it now
                    play(context, (String) pair.second.getTag(), pair.second);
                    // Overrides the auto-play flag, so isPlayVideo true leaves the prepared video
                    // paused.
                    player.setPlayWhenReady(!isPlayVideo);
                }
            }
        } else {
            // No view is present, so playback pauses and the shutter covers the last view.
            pause();

            if(this.playerView != null)
                this.playerView.changeShutterVisibility(true);
        }
    }

    /**
     * Pauses video
     */
    public void pause() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    /**
     * Resumes player
     *
     * @param isPlayVideo When true, playback is not resumed
     */
    public void resume(boolean isPlayVideo) {
        if (player != null && !isPlayVideo) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stop the video
     */
    public void stop() {
        pause();
        // The position is reset so that the next maybePlayVideo call for any item calls play
        // again.
        playingPosition = -1;

        if (player != null) {
            player.stop();
        }

        if(this.playerView != null)
            this.playerView.changeShutterVisibility(true);
    }
}
