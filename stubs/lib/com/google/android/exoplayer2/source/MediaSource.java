// Stand-in for ExoPlayer's MediaSource (video renderer, not served): the media to play.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
