// Stand-in for Brightcove's Catalog (video renderer): no video service is reached; a lookup hands back the
// video under the id (or reference id) asked for, with Video Cloud's default economics (AD_SUPPORTED), which
// the stand-in view can then "play" (nothing is rendered).
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

public class Catalog {
    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        Video video = new Video(videoId);
        video.getProperties().put("economics", "AD_SUPPORTED");
        listener.onVideo(video);
    }

    public void findVideoByReferenceID(String referenceId, VideoListener listener) {
        Video video = new Video(null);
        video.getProperties().put("reference_id", referenceId);
        video.getProperties().put("economics", "AD_SUPPORTED");
        listener.onVideo(video);
    }
}
