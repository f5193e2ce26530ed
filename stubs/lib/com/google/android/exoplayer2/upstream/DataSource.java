// Stand-in for ExoPlayer's DataSource (video renderer, not served): its factory interface.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
