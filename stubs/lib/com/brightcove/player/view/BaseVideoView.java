// Stand-in for Brightcove's BaseVideoView (video renderer): a plain view that renders nothing. Playback calls
// only emit the matching events (and keep a playing flag and a position clock), so the callers' player
// controls run; a media controller's layout is shown over the view.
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

public class BaseVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private Video video;
    private View controllerView;
    private boolean playing;
    private long positionMs;
    private long playingSince;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    /** The video's source is set after the call returns, as the player picks it asynchronously. */
    public void add(Video video) {
        this.video = video;
        new Handler(Looper.getMainLooper()).post(() -> {
            eventEmitter.emit(EventType.SET_VIDEO);
            eventEmitter.emit(EventType.DID_SET_SOURCE);
        });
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
            }
            eventEmitter.emit(EventType.PAUSE);
            eventEmitter.emit(EventType.DID_PAUSE);
        }
    }

    public void stopPlayback() {
        playing = false;
        positionMs = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return (int) (positionMs + (playing ? SystemClock.uptimeMillis() - playingSince : 0));
    }
}
