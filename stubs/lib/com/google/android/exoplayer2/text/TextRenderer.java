// Stand-in for ExoPlayer's TextRenderer (subtitles; video renderer, not served): its output interface.
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {
    public interface Output {
        void onCues(List<Cue> cues);
    }

    private TextRenderer() {
    }
}
