/*
 * Shows one ExoPlayer video on a TextureView inside a layout with a mute button, an optional
 * shutter view and an optional bottom gradient. A shared SimpleExoPlayer moves between views
 * through switchTargetView, which detaches it from the old view before setPlayer binds it to the
 * new one. The inner ComponentListener receives the player's callbacks: it hides the shutter once
 * playback runs, replays the clip when it ends, reveals the mute button on the first frame and
 * applies a center-crop transform whenever the video size changes. Stop, mute and first-frame
 * events reach the host through GridVideoListener, each tagged with videoTitle.
 */
package co.evrato.fc.layout_components.views.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.evrato.fc.layout_components.R;
import co.evrato.fc.layout_components.enums.ScalableType;
import co.evrato.fc.layout_components.tools.DownloadHelper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GridVideoPlayerView extends FrameLayout {
  /**
   * Registered with the player as video, text and event listener in setPlayer; it must be the same
   * instance so the remove calls detach it again.
   */
  public final ComponentListener componentListener;
  public final ImageView muteView;
  public final TextureView surfaceView;
  public View bottomGradientView;
  public String muteIcon;

  public SimpleExoPlayer player;

  public View shutterView;

  public String unmuteIcon;

  public GridVideoListener videoListener;

  public String videoTitle;

  public int innerPosition = -1;

  public GridVideoPlayerView(Context context) {
    this(context, null);
  }

  public GridVideoPlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GridVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs,defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.grid_video_view,this);
    this.componentListener = new ComponentListener();
    setDescendantFocusability(262144);
    surfaceView = this.findViewById(R.id.surface_view);
    this.muteView = this.findViewById(R.id.mute_view);
    this.muteView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (GridVideoPlayerView.this.player != null) {
          // A non-zero volume means the sound is on, so the click mutes; at volume 0 it unmutes,
          // and the host is always notified.
          GridVideoPlayerView.this.toggleMute(player.getVolume() != 0,true);
        }
      }
    });
  }

  /**
   * Returns position as a percent of duration, 0 when no player is bound; for example 15000 of
   * 60000 gives 25.0.
   */
  private float calculateProgressPercentage() {
    if (player != null) {
      return ((float)player.getCurrentPosition()) * 100.0F / (float)player.getDuration();
    }
    return 0F;
  }

  /**
   * Reassigning the same player returns early, so no stop is reported and no listener is added
   * twice.
   */
  private void setPlayer(SimpleExoPlayer player) {
    if (this.player == player) {
      return;
    }
    if (this.player != null) {
      // The outgoing player reports a stop with its own progress.
      if (this.videoListener != null) {
        // Reported before the listeners are removed and before this.player is replaced, so
        // progress is read from the outgoing player.
        videoListener.onVideoStop(this.videoTitle,this.player.getDuration(),this.calculateProgressPercentage());
      }
      this.player.removeListener(this.componentListener);
      this.player.removeTextOutput(this.componentListener);
      this.player.removeVideoListener(this.componentListener);
      this.player.clearVideoTextureView(this.surfaceView);
    }
    this.player = player;
    // Shutter and gradient are shown again on every switch, covering the surface until the new
    // player starts rendering.
    if (this.shutterView != null) {
      this.shutterView.setVisibility(0);
    }
    if (this.bottomGradientView != null) {
      this.bottomGradientView.setVisibility(0);
    }
    if (player != null) {
      player.setVideoTextureView((TextureView)this.surfaceView);
      player.addVideoListener(this.componentListener);
      player.addTextOutput(this.componentListener);
      player.addListener(this.componentListener);
    }
  }

  /**
   * Detaching first means the old view reports its stop and releases the texture before the new
   * view binds the same player.
   */
  public static void switchTargetView(@NonNull SimpleExoPlayer player,@Nullable GridVideoPlayerView oldPlayerView,@Nullable GridVideoPlayerView newPlayerView) {
    if (oldPlayerView == newPlayerView) {
      return;
    }
    if (oldPlayerView != null) {
      oldPlayerView.setPlayer(null);
    }
    if (newPlayerView != null) {
      newPlayerView.setPlayer(player);
    }
  }

  /**
   * An empty path leaves the current image in place; an asset bitmap is preferred, and Picasso
   * loads the path as a URL only when no asset could be read.
   */
  private void updateMuteIcon(ImageView view,String assetIconPath)
  {
    if (!TextUtils.isEmpty(assetIconPath))
    {
      Bitmap bitmap = DownloadHelper.loadBitmapFromAssets(getContext(),assetIconPath);
      if (bitmap != null)
        view.setImageBitmap(bitmap);
      else
        Picasso.with(getContext()).load(DownloadHelper.fixUrl(assetIconPath)).into(view);
    }
  }

  /**
   * Both views use 4 to hide, so they stay in the layout; showing the shutter counts as the video
   * stopping and reports progress.
   */
  public void changeShutterVisibility(boolean visible) {
    if (this.shutterView != null) {
      View view = this.shutterView;
      int shutterVisibility = visible ? 0 : 4;
      view.setVisibility(shutterVisibility);
    }
    if (this.bottomGradientView != null) {
      View view2 = this.bottomGradientView;
      int bottomGradientVisibility = visible ? 0 : 4;
      view2.setVisibility(bottomGradientVisibility);
    }
    if (visible && this.videoListener != null) {
      videoListener.onVideoStop(this.videoTitle,player.getDuration(),this.calculateProgressPercentage());
    }
  }

  public TextureView getVideoSurfaceView() {
    return this.surfaceView;
  }

  public String getVideoTitle() {
    return this.videoTitle;
  }

  public void setBottomGradientView(View view) {
    this.bottomGradientView = view;
  }

  public void setMuteIcon(String iconPath) {
    this.muteIcon = iconPath;
  }

  public void setShutterView(View view) {
    this.shutterView = view;
  }

  public void setUnmuteIcon(String iconPath) {
    this.unmuteIcon = iconPath;
  }

  public void setVideoListener(GridVideoListener listener) {
    this.videoListener = listener;
  }

  public void setVideoTitle(String title) {
    this.videoTitle = title;
  }

  /**
   * The argument is the new state: muting shows unmuteIcon and sets volume 0, unmuting shows
   * muteIcon and sets volume 1; withCallback lets state be restored without notifying the host.
   */
  public void toggleMute(boolean mute, boolean withCallback) {
    this.updateMuteIcon(this.muteView, mute ? this.unmuteIcon : this.muteIcon);
    float volume = mute ? 0.0F : 1.0F;
    this.player.setVolume(volume);
    if (this.videoListener != null && withCallback) {
      this.videoListener.onToggleMute(this.videoTitle, mute);
    }
  }

  public final class ComponentListener implements VideoListener, TextOutput, Player.EventListener {
    private ComponentListener() {
    }

    /**
     * A zero width or height is ignored, so no transform is built from an unknown size; the matrix
     * maps the video onto this view's current size with center-crop scaling.
     */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
      if (videoWidth != 0 && videoHeight != 0) {
        Size scaleHolder = new Size(GridVideoPlayerView.this.getWidth(), GridVideoPlayerView.this.getHeight());
        Size scaleContent = new Size(videoWidth, videoHeight);
        Matrix matrix = new ScaleManager(scaleHolder, scaleContent).getScaleMatrix(ScalableType.CENTER_CROP);
        if (matrix != null) {
          surfaceView.setTransform(matrix);
        }
      }
    }

    @Override
    public void onCues(List<Cue> cues) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // Only state 3 with playWhenReady hides the shutter, so a prepared but paused player stays
      // covered; hiding reports no stop.
      if (playbackState == 3 && playWhenReady)
        changeShutterVisibility(false);
      else {
        // In state 4 the video loops: it rewinds to the default position and plays again. Each
        // loop also reports a stop, with progress read before the seek.
        if (playbackState == 4) {
          if (videoListener != null) {
            videoListener.onVideoStop(videoTitle, player.getDuration(), GridVideoPlayerView.this.calculateProgressPercentage());
          }
          // Rewinding and setting playWhenReady makes the player leave state 4 and play the clip
          // again, which hides the shutter through the branch above.
          player.seekToDefaultPosition();
          player.setPlayWhenReady(true);
        }
      }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    /**
     * The gradient is hidden and the mute button shown only once a frame is actually drawn, so
     * neither changes over a black surface.
     */
    @Override
    public void onRenderedFirstFrame() {
      if (bottomGradientView != null) {
        bottomGradientView.setVisibility(4);
      }
      muteView.setVisibility(0);
      if (videoListener != null) {
        videoListener.onRenderedFirstFrame(videoTitle);
      }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
      // Falls through to the interface's default handling; timeline changes need nothing from this
      // view.
      Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,float pixelWidthHeightRatio) {
      scaleVideoSize(width, height);
    }
  }

  /**
   * Implemented by the host; videoDuration comes from the player and videoProgress from
   * calculateProgressPercentage.
   */
  public interface GridVideoListener {
    void onRenderedFirstFrame(String videoTitle);

    void onToggleMute(String videoTitle, boolean isMute);

    void onVideoStop(String videoTitle,long videoDuration, float videoProgress);
  }
}
