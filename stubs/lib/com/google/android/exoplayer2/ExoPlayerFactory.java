// Stand-in for ExoPlayer's ExoPlayerFactory (video renderer, not served).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        // Ignores context and track selector, unlike ExoPlayer.
        return new SimpleExoPlayer();
    }

    private ExoPlayerFactory() {
    }
}
