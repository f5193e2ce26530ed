// Stand-in for Brightcove's BaseVideoView (video renderer): a plain view that renders nothing. Adding a video reads,
// as the player loads it, the length that its catalogue source's MP4 movie header gives (none when it cannot be
// read) and then sets its source. Playback calls emit the matching events and keep a playing flag and a position
// clock (the device's SystemClock); while it plays a video of known length, the view emits its progress on the main
// looper every half second and, at the length, stops and emits its completion; a media controller's layout is shown
// over the view.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaseVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private Video video;
    private View controllerView;
    private boolean playing;
    private long positionMs;
    private long playingSince;
    private long durationMs;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    /** The video's source is set after the call returns, once its length is read, as the player loads it. */
    public void add(Video video) {
        this.video = video;
        Object source = video.getProperties().get("source");
        new Thread(() -> {
            long length = 0;
            try {
                length = source == null ? 0 : SimpleExoPlayer.readLengthMs(source.toString());
            } catch (IOException e) {
                // no length: the video never ends
            }
            long read = Math.max(0, length);
            handler.post(() -> {
                durationMs = read;
                eventEmitter.emit(EventType.SET_VIDEO);
                eventEmitter.emit(EventType.DID_SET_SOURCE);
                schedule();
            });
        }, "stand-in Brightcove loader").start();
    }

    public void setMediaController(MediaController controller) {
    }

    public void setMediaController(BrightcoveMediaController controller) {
        if (controllerView != null) {
            removeView(controllerView);
        }
        controllerView = controller != null ? controller.getView() : null;
        if (controllerView != null) {
            addView(controllerView);
        }
    }

    public void start() {
        if (video != null) {
            if (!playing) {
                playing = true;
                playingSince = SystemClock.uptimeMillis();
                schedule();
            }
            eventEmitter.emit(EventType.PLAY);
            eventEmitter.emit(EventType.DID_PLAY);
        }
    }

    public void pause() {
        if (video != null) {
            if (playing) {
                positionMs = getCurrentPosition();
                playing = false;
                schedule();
            }
            eventEmitter.emit(EventType.PAUSE);
            eventEmitter.emit(EventType.DID_PAUSE);
        }
    }

    public void stopPlayback() {
        playing = false;
        positionMs = 0;
        schedule();
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        // The position comes from uptime since start, with no media decoded, while Brightcove's
        // view reports the player's real position.
        long position = positionMs + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
        return (int) (durationMs > 0 ? Math.min(position, durationMs) : position);
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (playing && durationMs > 0) {
            handler.post(tick);
        }
    }

    /** Progress while short of the length, else the end: Brightcove's "progress" (playhead and length) and "completed". */
    private void tick() {
        long position = getCurrentPosition();
        if (position >= durationMs) {
            positionMs = durationMs;
            playing = false;
            eventEmitter.emit(EventType.COMPLETED);
        } else {
            Map<String, Object> properties = new HashMap<>();
            properties.put("playheadPosition", (int) position);
            properties.put("duration", (int) durationMs);
            eventEmitter.emit(EventType.PROGRESS, properties);
            handler.postDelayed(tick, Math.min(500, durationMs - position));
        }
    }
}
