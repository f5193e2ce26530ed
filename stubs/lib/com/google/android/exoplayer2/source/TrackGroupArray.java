// Stand-in for ExoPlayer's TrackGroupArray (video renderer, not served).
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
