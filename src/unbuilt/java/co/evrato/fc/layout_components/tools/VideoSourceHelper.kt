/*
 * Builds an ExoPlayer MediaSource for a video URL, using an HLS source when the URL path contains
 * .m3u8 and a progressive extractor source otherwise.
 */
package co.evrato.fc.layout_components.tools

import android.content.Context
import android.net.Uri
import co.evrato.fc.layout_components.views.components.ElementMediaComponent
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

object VideoSourceHelper {
    fun getVideoSource(context: Context, url: String): MediaSource? {
        val bandwidthMeter = DefaultBandwidthMeter()
        // The user agent is derived from the ElementMediaComponent class name, and each call
        // creates a fresh bandwidth meter and data source factory.
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, ElementMediaComponent::class.java.simpleName), bandwidthMeter)

        val uri = Uri.parse(url)

        // A URI that parses without a path makes this non-null assertion throw.
        val path = uri.path!!

        // Only the path is inspected, so /live/index.m3u8 selects HLS, while a .m3u8 that appears
        // only in the query string does not.
        return if (path.contains(".m3u8")) HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url)) else ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
    }
}
