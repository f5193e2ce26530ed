// Stand-in for ExoPlayer's ExoPlaybackException (video renderer, not served).
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
