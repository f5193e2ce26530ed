// Stand-in for ExoPlayer's SimpleExoPlayerView (video renderer, not served): a plain black view with the
// player controls' position, progress and duration views (ids exo_position, exo_progress, exo_duration),
// showing nothing of the media.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view, this);
    }

    public void setUseController(boolean useController) {
        findViewById(R.id.exo_controller).setVisibility(useController ? VISIBLE : GONE);
    }

    /**
     * Only kept here: the controller's position, progress and duration views are never updated
     * from the player.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
