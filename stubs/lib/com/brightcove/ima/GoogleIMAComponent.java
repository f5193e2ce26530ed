// Stand-in for Brightcove's Google IMA plugin (ad service): plain, it plays no ad. When a BEFORE ad cue point is
// set, and when the video completes after an AFTER one was set, it asks the app for its ad requests (the
// "adsRequestForVideo" request), fetches each request's ad tag as the IMA SDK would, and, showing nothing, reports
// the ad break as "didFailToPlayAd" on the main looper.
package com.brightcove.ima;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleIMAComponent {
    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EventEmitter eventEmitter;
    private boolean postRoll;

    public GoogleIMAComponent(BaseVideoView videoView, EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
        eventEmitter.on("setCuePoint", (Event event) -> {
            CuePoint cuePoint = (CuePoint) event.properties.get("cue_point");
            if (cuePoint != null && cuePoint.getPositionType() == CuePoint.PositionType.BEFORE) {
                handler.post(this::requestAds);
            }
            postRoll |= cuePoint != null && cuePoint.getPositionType() == CuePoint.PositionType.AFTER;
        });
        eventEmitter.on(EventType.COMPLETED, (Event event) -> {
            if (postRoll) {
                handler.post(this::requestAds);
            }
        });
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    @SuppressWarnings("unchecked")
    private void requestAds() {
        eventEmitter.request("adsRequestForVideo", new HashMap<>(), (Event response) -> {
            List<String> tags = new ArrayList<>();
            for (AdsRequest request : (List<AdsRequest>) response.properties.getOrDefault("adsRequests", new ArrayList<>())) {
                tags.add(request.getAdTagUrl());
            }
            new Thread(() -> {
                for (String tag : tags) {
                    if (!TextUtils.isEmpty(tag)) {
                        try (InputStream in = new URL(tag).openStream()) {
                            while (in.read() >= 0) {
                            }
                        } catch (Exception e) {
                            // no ad: reported below like any other
                        }
                    }
                }
                // Failure is always reported, even when every tag loads, and no ad is shown, while
                // Google's IMA SDK plays the ads it gets.
                handler.post(() -> eventEmitter.emit("didFailToPlayAd"));
            }, "stand-in IMA ads loader").start();
        });
    }
}
