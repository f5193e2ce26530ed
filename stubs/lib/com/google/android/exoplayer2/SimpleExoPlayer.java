// Stand-in for ExoPlayer's SimpleExoPlayer (video renderer, not served). Plain: it decodes and renders
// nothing. prepare() goes to BUFFERING and fetches the media, as the player's extractor does, only to read its
// length (an MP4's movie header; unknown for any other media, TIME_UNSET); then READY on the main looper, or
// onPlayerError when the media cannot be fetched or read. While READY and playWhenReady a clock moves the
// position on, and the playback ends (STATE_ENDED) when it reaches a known length. The first time it plays after
// prepare() it tells the video listener of its first (blank) frame.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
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
    private final Runnable end = () -> setState(STATE_ENDED);
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private long positionMs;
    private long clockSince;
    private long durationMs = TIME_UNSET;
    private int preparation;
    private VideoListener videoListener;
    private boolean frameRendered;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Unlike ExoPlayer, which decodes and plays the media, this stub fetches it only to read its
     * length, so HLS or any non-MP4 media leaves getDuration() at TIME_UNSET.
     */
    public void prepare(final MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        positionMs = 0;
        durationMs = TIME_UNSET;
        frameRendered = false;
        final int prepared = ++preparation;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            long length = TIME_UNSET;
            IOException failure = null;
            try {
                length = readLengthMs(mediaSource.getUri().toString());
            } catch (IOException e) {
                failure = e;
            }
            final long readLength = length;
            final IOException error = failure;
            handler.post(() -> {
                if (prepared != preparation || state != STATE_BUFFERING) {
                    return;
                }
                if (error != null) {
                    setState(STATE_IDLE);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(error));
                    }
                } else {
                    durationMs = readLength;
                    setState(STATE_READY);
                }
            });
        }, "stand-in ExoPlayer loader").start();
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
        long position = positionMs + (running ? SystemClock.uptimeMillis() - clockSince : 0);
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public void seekToDefaultPosition() {
        positionMs = 0;
        clockSince = SystemClock.uptimeMillis();
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Only stored in this stub, which plays no sound; ExoPlayer applies it to the audio output.
     */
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

    /**
     * Does nothing in this stub, so no picture appears on the view, unlike ExoPlayer, which
     * renders the decoded video onto it.
     */
    public void setVideoTextureView(TextureView textureView) {
    }

    public void clearVideoTextureView(TextureView textureView) {
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void clearVideoListener(VideoListener listener) {
        if (videoListener == listener) {
            videoListener = null;
        }
    }

    /**
     * Never calls the output in this stub, unlike ExoPlayer, which hands it subtitle cues as they
     * come due.
     */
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
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        if (playWhenReady && state == STATE_READY && !frameRendered && videoListener != null) {
            frameRendered = true;
            videoListener.onRenderedFirstFrame();
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playWhenReady && state == STATE_READY && durationMs != TIME_UNSET) {
            handler.postDelayed(end, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    /** The length an MP4's movie header (moov/mvhd) gives, else TIME_UNSET (the Brightcove stand-in's too). */
    public static long readLengthMs(String url) throws IOException {
        // At most about 1 MiB is read (the loop stops once 1<<20 bytes are held), so an MP4 whose
        // moov box comes later gives TIME_UNSET here, where ExoPlayer's extractor would still find
        // the length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; bytes.size() < (1 << 20) && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        ByteBuffer data = ByteBuffer.wrap(bytes.toByteArray());
        int end = data.limit();
        while (data.position() + 8 <= end) {
            int start = data.position();
            long size = data.getInt() & 0xffffffffL;
            String type = new String(new byte[]{data.get(), data.get(), data.get(), data.get()}, "ISO-8859-1");
            if (type.equals("moov")) {
                end = (int) Math.min(end, start + size);
            } else if (type.equals("mvhd")) {
                boolean wide = data.get() == 1;
                data.position(data.position() + 3 + (wide ? 16 : 8));
                long timescale = data.getInt() & 0xffffffffL;
                long duration = wide ? data.getLong() : data.getInt() & 0xffffffffL;
                return timescale == 0 ? TIME_UNSET : duration * 1000 / timescale;
            } else if (size < 8) {
                break;
            } else {
                data.position((int) Math.min(end, start + size));
            }
        }
        return TIME_UNSET;
    }
}
