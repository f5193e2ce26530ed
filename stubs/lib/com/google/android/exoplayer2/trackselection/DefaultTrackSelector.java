// Stand-in for ExoPlayer's DefaultTrackSelector (video renderer, not served).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
