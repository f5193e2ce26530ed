// Stand-in for Brightcove's media controller (video renderer): the controls layout it is given, shown over
// the video view once set on it; the controls do nothing by themselves.
package com.brightcove.player.mediacontroller;

import android.view.LayoutInflater;
import android.view.View;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {
    private final View view;

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        view = LayoutInflater.from(videoView.getContext()).inflate(layoutId, videoView, false);
    }

    /**
     * The layout is only inflated, and its buttons drive nothing, while Brightcove's controller
     * works the playback.
     */
    public View getView() {
        return view;
    }
}
