/*
 * Picks which cell of a GridLayoutManager grid should play video and drives one shared
 * SimpleExoPlayer for it. maybePlayVideo either measures the visible cells through
 * findMostVisibleView and calculateVisibility or takes a pair the caller has already computed. It
 * then starts a new URL, resumes the current one, or pauses when nothing qualifies. startPlayback
 * moves the player from the previous GridVideoPlayerView to the chosen one and prepares a source
 * from createMediaSource. playingIndex, playingPosition and playerView record what is playing and
 * are compared on every call, with -1 meaning nothing.
 */
package co.evrato.mercury.videoplayer.grid;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class GridVideoPlayer {

    public static final String TAG = "GridVideoPlayer";

    /**
     * Single player shared by every cell. It is null until obtainPlayer first runs, which is why
     * pause, resume and stop check for null.
     */
    public SimpleExoPlayer player;

    /**
     * View the player is currently bound to; startPlayback needs this old value to detach the
     * player from it.
     */
    public GridVideoPlayerView playerView;

    /**
     * Adapter position of the playing cell, or -1 when none is playing.
     */
    public int playingIndex = -1;

    /**
     * innerPosition of the playing view. The pair-based maybePlayVideo uses it to tell apart
     * different views at the same adapter position.
     */
    public int playingPosition = -1;

    /**
     * Creates the player only once and sets playWhenReady, so each later prepare starts playback
     * as soon as the media is ready.
     */
    public final SimpleExoPlayer obtainPlayer(Context ctx) {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(ctx, new DefaultTrackSelector());
            player.setPlayWhenReady(true);
        }
        return player;
    }

    /**
     * Throws NullPointerException if called before obtainPlayer has created the player.
     */
    public long getPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Restarts playback only when the most visible cell changes; if the same cell wins, playback
     * just resumes. With nothing qualifying it pauses, forgets the index and shows the shutter, so
     * the next qualifying cell always starts fresh. The URL comes from the view's tag.
     */
    public void maybePlayVideo (Context ctx, GridLayoutManager manager, int[] childId, boolean isTabGain) {
        Pair<Integer, GridVideoPlayerView> visibleHolder =
                findMostVisibleView (manager, childId);
        if (visibleHolder.second != null) {
            // first is an Integer, so this comparison unboxes it and compares by value.
            if (visibleHolder.first != playingIndex) {
                playingIndex = visibleHolder.first;
                startPlayback (ctx, (String) visibleHolder.second.getTag(), visibleHolder.second);
            } else {
                resume (isTabGain);
            }
        } else {
            pause();
            playingIndex = -1;
            if (playerView != null) {
                playerView.changeShutterVisibility(true);
            }
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * When isTabGain is true the player is left as it is instead of being set to play.
     */
    public void resume(boolean isTabGain) {
        if (player != null && !isTabGain) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stopping makes the player drop its media but keeps the instance for the next startPlayback.
     */
    public void stop() {
        pause();
        playingIndex = -1;
        if (player != null) {
            player.stop();
        }
        if (playerView != null) {
            playerView.changeShutterVisibility(true);
        }
    }

    /**
     * Builds a new bandwidth meter and data source factory on each call, with a user agent derived
     * from the class name.
     */
    public final MediaSource createMediaSource(Context ctx, String url) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(ctx,
                Util.getUserAgent(ctx, GridVideoPlayer.class.getSimpleName()),
                bandwidthMeter);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        MediaSource mediaSource = null;
        String path = Uri.parse(url).getPath();

        // Only the URI path is checked, so a URL whose path ends in .m3u8 followed by a query
        // string still selects HLS. Any other path gets an ExtractorMediaSource.
        if (path.endsWith(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).
                    createMediaSource(Uri.parse(url));
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(url),
                    dataSourceFactory,
                    extractorsFactory,
                    null,
                    null);
        }

        return mediaSource;
    }

    /**
     * Order matters. switchTargetView must read the old this.playerView before it is replaced.
     * toggleMute must run after the new view holds the player, since it calls setVolume on that
     * view's player field. Playback starts muted without notifying the view's listener, and
     * prepare starts it because obtainPlayer set playWhenReady.
     */
    public final void startPlayback (Context ctx, String url, GridVideoPlayerView playerView) {
        Log.d(TAG, "play url=" + url);
        SimpleExoPlayer player = obtainPlayer (ctx);
        GridVideoPlayerView.switchTargetView(player, this.playerView, playerView);

        playerView.requestFocus();
        playerView.toggleMute(true, false);
        player.prepare (createMediaSource (ctx, url));
        this.playerView = playerView;
    }

    /**
     * Works like the grid overload, but the caller supplies the pair, and a change of the view's
     * innerPosition at the same index also restarts playback. When nothing qualifies it pauses but
     * keeps playingIndex and playingPosition, so the same view coming back resumes instead of
     * restarting.
     */
    public void maybePlayVideo (Context ctx, Pair<Integer, GridVideoPlayerView> visibleHolder, boolean isTabGain) {
        if (visibleHolder.second != null) {
            if (visibleHolder.first != playingIndex) {
                playingIndex = visibleHolder.first;
                playingPosition = visibleHolder.second.innerPosition;
                startPlayback (ctx, (String) visibleHolder.second.getTag(), visibleHolder.second);
            } else {
                if (visibleHolder.second.innerPosition != playingPosition) {
                    playingPosition = visibleHolder.second.innerPosition;
                    startPlayback (ctx, (String) visibleHolder.second.getTag(),
                            visibleHolder.second);
                } else {
                    resume(isTabGain);
                }
            }
        } else {
            pause();
            if (playerView != null) {
                playerView.changeShutterVisibility(true);
            }
        }
    }

    /**
     * Find most visible view to play video
     *
     * @param layoutManager {@link GridLayoutManager}
     */
    public final Pair<Integer, GridVideoPlayerView> findMostVisibleView (GridLayoutManager layoutManager, int[] viewIds) {
        // Returns the adapter position and view of the cell with the highest visibility above 15
        // percent whose player view is VISIBLE and tagged. It returns -1 and null when the layout
        // reports no visible items or no cell qualifies.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
            GridVideoPlayerView targetView = null;
            float maxPercent = 0;
            int position = -1;

            // Only the first and last visible items can be cut off, so only those are measured;
            // all others score 100.
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; ++i) {
                View itemView = layoutManager.findViewByPosition (i);
                boolean isEdgeView = (i == firstVisiblePosition || i == lastVisiblePosition);

                float percent = calculateVisibility (isEdgeView, itemView);
                if (percent > 15) {
                    for (int viewId : viewIds) {
                        GridVideoPlayerView playerView = layoutManager.findViewByPosition (i)
                                .findViewById (viewId);

                        if (null != playerView) {
                            // A view without a tag has no URL for startPlayback, so it is skipped.
                            if (playerView.getVisibility() == View.VISIBLE &&
                                    null != playerView.getTag()) {
                                // The strict comparison keeps the earliest candidate on a tie. For
                                // example, scores of 100, 100 and 60 pick the first 100, and a
                                // later view id in the same cell never replaces an earlier one.
                                if (percent > maxPercent) {
                                    maxPercent = percent;
                                    position = i;
                                    targetView = playerView;
                                }
                            }
                        }
                    }
                }
            }

            return new Pair<>(position, targetView);
        } else {
            return new Pair<>(-1, null);
        }

    }

    /**
     * Calculate visibility percent
     *
     * @param isEdgeView edge view
     * @param view {@link View}
     * @return float
     */
    public final float calculateVisibility(boolean isEdgeView, View view) {
        // Measures only vertical clipping against the parent. A 200-pixel cell at y = -50 hides 50
        // and scores 75; at y = 500 in a 600-pixel parent it overflows by 100 and scores 50. A
        // zero-height edge view yields NaN or negative infinity, which never passes the 15 percent
        // test.
        if (isEdgeView) {
            float y = view.getY();
            float hidden = y < 0 ? -y
                    : Math.max(0, y + view.getHeight() - ((View) view.getParent()).getHeight());
            return 100 * (1 - hidden / view.getHeight());
        } else {
            return 100;
        }
    }
}
