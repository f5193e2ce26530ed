// Stand-in for ExoPlayer's MediaSource (video renderer, not served): the media to play, at a URI (which the
// stand-in player reads its length from).
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
