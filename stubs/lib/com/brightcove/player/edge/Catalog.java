// Stand-in for Brightcove's Catalog (video renderer): no video service is reached; a lookup hands back the
// video under the id asked for, which the stand-in view can then "play" (nothing is rendered).
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

public class Catalog {
    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        listener.onVideo(new Video(videoId));
    }
}
