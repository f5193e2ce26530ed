// Stand-in for ExoPlayer's DefaultExtractorsFactory (video renderer, not served).
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
