// Stand-in for Brightcove's BaseVideoView (video renderer): a plain view that renders nothing. Playback calls
// only emit the matching events, so the callers' player controls run.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

public class BaseVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private Video video;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        this.video = video;
    }

    public void setMediaController(MediaController controller) {
    }

    public void start() {
        if (video != null) {
            eventEmitter.emit(EventType.PLAY);
            eventEmitter.emit(EventType.DID_PLAY);
        }
    }

    public void pause() {
        if (video != null) {
            eventEmitter.emit(EventType.DID_PAUSE);
        }
    }

    public void stopPlayback() {
    }
}
