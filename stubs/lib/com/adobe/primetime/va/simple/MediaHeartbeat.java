// Stand-in for Adobe's media heartbeat tracker (video analytics service, not served). Plain: it
// sends nothing anywhere; each tracking call is written to the Android log.
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.Map;

public class MediaHeartbeat {

    private static final String TAG = "MediaHeartbeat";

    public interface MediaHeartbeatDelegate {
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    public enum MediaType { Video }

    public enum Event { AdBreakStart, AdBreakComplete, AdStart, AdComplete }

    private final MediaHeartbeatDelegate delegate;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        Log.d(TAG, "new tracker for " + config.trackingServer + " " + config.channel);
    }

    public static MediaObject createMediaObject(String name, String mediaId, double length, String streamType, MediaType mediaType) {
        MediaObject media = new MediaObject();
        media.values.put("name", name);
        media.values.put("id", mediaId);
        media.values.put("length", length);
        media.values.put("streamType", streamType);
        media.values.put("mediaType", mediaType);
        return media;
    }

    public static MediaObject createAdBreakObject(String name, long position, double startTime) {
        MediaObject adBreak = new MediaObject();
        adBreak.values.put("name", name);
        adBreak.values.put("position", position);
        adBreak.values.put("startTime", startTime);
        return adBreak;
    }

    public static MediaObject createAdObject(String name, String adId, long position, double length) {
        MediaObject ad = new MediaObject();
        ad.values.put("name", name);
        ad.values.put("id", adId);
        ad.values.put("position", position);
        ad.values.put("length", length);
        return ad;
    }

    public void trackSessionStart(MediaObject mediaInfo, Map<String, String> contextData) {
        Log.d(TAG, "sessionStart " + mediaInfo + " " + contextData);
    }

    /**
     * contextData is neither logged nor sent by this stub, whereas Adobe's tracker sends it with
     * the event.
     */
    public void trackEvent(Event event, MediaObject info, Map<String, String> contextData) {
        Log.d(TAG, event + " " + info + " at " + delegate.getCurrentPlaybackTime());
    }

    public void trackPlay() {
        Log.d(TAG, "play at " + delegate.getCurrentPlaybackTime());
    }

    public void trackPause() {
        Log.d(TAG, "pause at " + delegate.getCurrentPlaybackTime());
    }

    public void trackComplete() {
        Log.d(TAG, "complete");
    }

    public void trackSessionEnd() {
        Log.d(TAG, "sessionEnd");
    }
}
