// Stand-in for Brightcove's VideoFields (video renderer): the fields the stand-in catalog knows of a video.
package com.brightcove.player.model;

public final class VideoFields {
    public static final String[] DEFAULT_FIELDS = {"id", "referenceId", "name", "length", "HLSURL"};

    private VideoFields() {
    }
}
