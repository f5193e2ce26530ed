// Stand-in for ExoPlayer's Cue (a subtitle; video renderer, not served).
package com.google.android.exoplayer2.text;

public class Cue {
}
