// Stand-in for ExoPlayer's SimpleExoPlayer (video renderer, not served). Plain: it decodes and renders
// nothing. prepare() goes to BUFFERING, then READY on the main looper; while READY and playWhenReady a clock
// moves the position on. The media's length is unknown (TIME_UNSET), so playback never ends by itself.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /** Unknown time (ExoPlayer's C.TIME_UNSET). */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private long positionMs;
    private long clockSince;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_READY);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            clockSince = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public long getCurrentPosition() {
        boolean running = playWhenReady && state == STATE_READY;
        return positionMs + (running ? SystemClock.uptimeMillis() - clockSince : 0);
    }

    public long getDuration() {
        return TIME_UNSET;
    }

    public void seekToDefaultPosition() {
        positionMs = 0;
        clockSince = SystemClock.uptimeMillis();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    public void clearVideoTextureView(TextureView textureView) {
    }

    public void setVideoListener(VideoListener listener) {
    }

    public void clearVideoListener(VideoListener listener) {
    }

    public void setTextOutput(TextRenderer.Output output) {
    }

    public void clearTextOutput(TextRenderer.Output output) {
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        clockSince = SystemClock.uptimeMillis();
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
