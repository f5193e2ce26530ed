// Stand-in for ExoPlayer's TrackSelectionArray (video renderer, not served).
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
