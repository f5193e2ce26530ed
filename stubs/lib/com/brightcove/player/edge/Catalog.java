// Stand-in for Brightcove's Catalog (video renderer): no video service is reached; a lookup hands back the
// video under the id (or reference id) asked for, with Video Cloud's default economics (AD_SUPPORTED) and, as its
// source, the catalogue's rendition on the show's media host (media.example/brightcove/<id>, or ref:<reference id>:
// the MP4 that stubs/data/media/brightcove.json names; none for others), which the stand-in view can then "play".
// Requested video fields change nothing here, as that one source is no HLS stream.
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.Map;

public class Catalog {
    private static final String SOURCES = "https://media.example/brightcove/";

    /**
     * Account id, policy key and emitter are ignored here, as no Playback API request is made.
     */
    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        Video video = new Video(videoId);
        video.getProperties().put("economics", "AD_SUPPORTED");
        video.getProperties().put("source", SOURCES + videoId);
        listener.onVideo(video);
    }

    /**
     * The requested fields are ignored here.
     */
    public void findVideoByID(String videoId, Map<String, Object> properties, VideoListener listener) {
        findVideoByID(videoId, listener);
    }

    public void findVideoByReferenceID(String referenceId, Map<String, Object> properties, VideoListener listener) {
        findVideoByReferenceID(referenceId, listener);
    }

    public void findVideoByReferenceID(String referenceId, VideoListener listener) {
        Video video = new Video(null);
        video.getProperties().put("reference_id", referenceId);
        video.getProperties().put("economics", "AD_SUPPORTED");
        video.getProperties().put("source", SOURCES + "ref:" + referenceId);
        listener.onVideo(video);
    }
}
