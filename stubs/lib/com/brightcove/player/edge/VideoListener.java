// Stand-in for Brightcove's VideoListener (video renderer): told the video a catalog lookup found.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);

    public void onError(String error) {
    }
}
