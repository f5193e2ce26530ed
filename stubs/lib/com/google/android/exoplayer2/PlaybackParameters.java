// Stand-in for ExoPlayer's PlaybackParameters (video renderer, not served).
package com.google.android.exoplayer2;

/**
 * Holds no speed or pitch, unlike ExoPlayer's.
 */
public class PlaybackParameters {
}
