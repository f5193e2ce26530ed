// Stand-in for ExoPlayer's Timeline (video renderer, not served).
package com.google.android.exoplayer2;

public class Timeline {
}
