// Stand-in for Brightcove's Google IMA plugin (ad service): plain, it asks for no ads, so none play.
package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class GoogleIMAComponent {
    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
    };

    public GoogleIMAComponent(BaseVideoView videoView, EventEmitter eventEmitter) {
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }
}
