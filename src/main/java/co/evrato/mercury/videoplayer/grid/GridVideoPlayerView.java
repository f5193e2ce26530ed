/*
 * Shows one grid cell's video. It inflates a layout holding an AspectRatioTextureView and a mute
 * button, then renders whichever SimpleExoPlayer switchTargetView hands it. setPlayer, reachable
 * only through switchTargetView, reports a stop and unhooks the previous player, shows the
 * optional shutter and gradient covers, and registers one PlayerListener for video, text and
 * player events. That listener hides the covers as playback begins, matches the surface's aspect
 * ratio to the video and loops the video when it ends. Methods that touch player, such as
 * toggleMute, need a player attached first.
 */
package co.evrato.mercury.videoplayer.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.evrato.itv.videoplayer.R;
import co.evrato.mercury.views.AspectRatioTextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

public class GridVideoPlayerView extends FrameLayout {

    /**
     * Events are labelled with videoTitle. The currentPosition passed to onVideoStop is the
     * percentage from getProgressPercent, not a time.
     */
    public interface VideoListener {
        void onVideoStop (String title, long duration, float currentPosition);
        void onRenderedFirstFrame (String title);
        void onToggleMute (String title, boolean muted);
    }

    /**
     * One object implements all three listener interfaces, so setPlayer can register and remove it
     * with the same reference.
     */
    public final PlayerListener playerListener;

    public final AspectRatioTextureView videoSurfaceView;

    public final ImageView muteView;

    /**
     * Optional cover set by the caller. It is shown when a player is attached and hidden once
     * playback is ready with playWhenReady.
     */
    public View shutterView;

    /**
     * Optional overlay, hidden on the first rendered frame and shown again when the player changes
     * or the shutter is made visible.
     */
    public View bottomGradientView;

    /**
     * Player currently rendering here, or null; only setPlayer assigns it.
     */
    public SimpleExoPlayer player;

    public VideoListener videoListener;

    public String videoTitle;

    /**
     * Icon shown while sound is on; toggleMute shows unmuteIconRes while muted.
     */
    @DrawableRes public int muteIconRes = R.drawable.ic_volume_on;

    @DrawableRes public int unmuteIconRes = R.drawable.ic_volume_off;

    /**
     * Set by the caller and compared by GridVideoPlayer to decide whether a view at the same
     * adapter position holds a different video; -1 by default.
     */
    public int innerPosition = -1;

    public GridVideoPlayerView(Context context) {
        this (context, null);
    }

    public GridVideoPlayerView(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public GridVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
        // Inflation must come first, because the findViewById calls below look up children of the
        // inflated layout.
        LayoutInflater.from (context).inflate (R.layout.grid_video_player_view, this);
        playerListener = new PlayerListener();
        // The view takes focus itself only when no child wants it, which decides where
        // startPlayback's requestFocus lands.
        setDescendantFocusability (FOCUS_AFTER_DESCENDANTS);
        videoSurfaceView = findViewById (R.id.surface_view);
        muteView = findViewById (R.id.mute_view);
        muteView.setOnClickListener (new OnClickListener() {
            @Override
            public void onClick (View v) {
                if (player != null) {
                    // Mutes when the volume is non-zero and unmutes when it is 0, and notifies the
                    // listener. Taps do nothing while no player is attached.
                    GridVideoPlayerView.this.toggleMute (player.getVolume() != 0, true);
                }
            }
        });
    }

    /**
     * For example, 15000 ms into a 60000 ms video gives 25. Returns 0 when there is no player.
     */
    public final float getProgressPercent() {
        return player != null ? ((float) player.getCurrentPosition() * 100 / player.getDuration())
                : 0;
    }

    /**
     * Passing the same player returns early, so no stop is reported. When detaching, every hook
     * added below is cleared before the new player is attached, and the covers are shown again so
     * they hide the surface until the new video is ready.
     */
    private void setPlayer (SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }

        if (this.player != null) {
            // Reports a stop for the player that is being detached.
            if (videoListener != null) {
                videoListener.onVideoStop (videoTitle, this.player.getDuration(), getProgressPercent());
            }
            this.player.removeListener (playerListener);
            this.player.clearTextOutput (playerListener);
            this.player.clearVideoListener (playerListener);
            this.player.clearVideoTextureView (videoSurfaceView);
        }
        this.player = player;

        if (shutterView != null) {
            shutterView.setVisibility (View.VISIBLE);
        }
        if (bottomGradientView != null) {
            bottomGradientView.setVisibility (View.VISIBLE);
        }
        if (player != null) {
            player.setVideoTextureView (videoSurfaceView);
            player.setVideoListener (playerListener);
            player.setTextOutput (playerListener);
            player.addListener (playerListener);
        }
    }

    /**
     * The old view is detached before the new one attaches, so the texture view and listeners are
     * unhooked from the old view first. Passing the same view twice changes nothing, and either
     * view may be null.
     */
    public static void switchTargetView(@NonNull SimpleExoPlayer player,
                                        @Nullable GridVideoPlayerView oldPlayerView,
                                        @Nullable GridVideoPlayerView newPlayerView) {
        if (oldPlayerView == newPlayerView) {
            return;
        }
        if (oldPlayerView != null) {
            oldPlayerView.setPlayer (null);
        }
        if (newPlayerView != null) {
            newPlayerView.setPlayer (player);
        }
    }

    /**
     * Passing true also reports a stop to the listener, and that call reads player, so a player
     * must be attached whenever a listener is set.
     */
    public void changeShutterVisibility(boolean isVisible) {
        if (shutterView != null) {
            shutterView.setVisibility (isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (bottomGradientView != null) {
            bottomGradientView.setVisibility (isVisible ? View.VISIBLE : View.INVISIBLE);
        }

        if (isVisible && videoListener != null) {
            videoListener.onVideoStop (videoTitle, player.getDuration(), getProgressPercent());
        }
    }

    public AspectRatioTextureView getVideoSurfaceView() {
        return videoSurfaceView;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setBottomGradientView (View bottomGradientView) {
        this.bottomGradientView = bottomGradientView;
    }

    /**
     * Applies the dimension as a margin on all four sides of the mute view, and only when its
     * layout params support margins; otherwise it does nothing.
     */
    public void setMuteIconPadding (@DimenRes int dimen) {
        int margin = (int) getResources().getDimension (dimen);
        if (muteView.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) muteView.getLayoutParams()).setMargins (margin, margin, margin, margin);
            muteView.requestLayout();
        }
    }

    public void setMuteIconRes (@DrawableRes int muteIcon) {
        this.muteIconRes = muteIcon;
    }

    public void setShutterView (View shutterView) {
        this.shutterView = shutterView;
    }

    public void setUnmuteIconRes (@DrawableRes int unmuteIcon) {
        this.unmuteIconRes = unmuteIcon;
    }

    public void setVideoListener (VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setVideoTitle (String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * Sets the volume to exactly 0 or 1, and a player must be attached. With isNotified false,
     * startPlayback can mute without raising onToggleMute.
     */
    public void toggleMute (boolean mute, boolean isNotified) {
        muteView.setImageResource (mute ? unmuteIconRes : muteIconRes);
        player.setVolume (mute ? 0 : 1);
        if (videoListener != null && isNotified) {
            videoListener.onToggleMute (videoTitle, mute);
        }
    }

    /**
     * Callbacks left empty are ignored; only the first-frame, size-change and state-change
     * callbacks act on the view.
     */
    public final class PlayerListener implements SimpleExoPlayer.VideoListener,
            TextRenderer.Output, Player.EventListener {
        @Override
        public void onCues (List<Cue> list) {

        }

        @Override
        public void onPlaybackParametersChanged (PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError (ExoPlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity (int reason) {

        }

        /**
         * On the first frame the gradient is hidden, the mute button is revealed and the listener
         * is told.
         */
        @Override
        public void onRenderedFirstFrame() {
            if (bottomGradientView != null) {
                bottomGradientView.setVisibility (View.INVISIBLE);
            }
            muteView.setVisibility (View.VISIBLE);

            if (videoListener != null) {
                videoListener.onRenderedFirstFrame (videoTitle);
            }
        }

        /**
         * The aspect ratio is height over width, so a 1920 by 1080 video gives 0.5625. The view is
         * then reset to fill its parent with RelativeLayout params.
         */
        @Override
        public void onVideoSizeChanged (int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            videoSurfaceView.setAspectRatio ((height / (float) width));
            GridVideoPlayerView.this.setLayoutParams (
                    new RelativeLayout.LayoutParams (
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        /**
         * The shutter hides only when the player is ready and set to play, so a paused ready
         * player keeps whatever cover state it had. On ENDED the stop is reported first, then the
         * player seeks to its default position and plays again, so the video loops.
         */
        @Override
        public void onPlayerStateChanged (boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY && playWhenReady) {
                if (shutterView != null) {
                    shutterView.setVisibility (View.INVISIBLE);
                }
            } else if (playbackState == Player.STATE_ENDED) {
                if (videoListener != null) {
                    videoListener.onVideoStop (videoTitle, player.getDuration(),
                            getProgressPercent());
                }
                player.seekToDefaultPosition();
                player.setPlayWhenReady (true);
            }
        }

        @Override
        public void onTimelineChanged (Timeline timeline,
                                       Object manifest,
                                       int reason) {

        }

        @Override
        public void onTracksChanged (TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged (boolean isLoading) {

        }

        @Override
        public void onRepeatModeChanged (int repeatMode) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onShuffleModeEnabledChanged (boolean shuffleModeEnabled) {

        }
    }


}
