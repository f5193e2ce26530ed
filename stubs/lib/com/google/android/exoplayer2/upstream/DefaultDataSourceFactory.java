// Stand-in for ExoPlayer's DefaultDataSourceFactory (video renderer, not served).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * Ignores its arguments here; ExoPlayer's builds its HTTP and local data sources from them.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}
