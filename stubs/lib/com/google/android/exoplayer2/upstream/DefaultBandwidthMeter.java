// Stand-in for ExoPlayer's DefaultBandwidthMeter (video renderer, not served).
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
