// Stand-in for Brightcove's EventType (video renderer): the event names the opt-in video listens for.
package com.brightcove.player.event;

public final class EventType {
    public static final String ANY = "*";
    public static final String PLAY = "play";
    public static final String DID_PLAY = "didPlay";
    public static final String DID_PAUSE = "didPause";
    public static final String COMPLETED = "completed";
    public static final String ERROR = "error";
    public static final String BUFFERING_STARTED = "bufferingStarted";
    public static final String VIDEO_SIZE_KNOWN = "videoSizeKnown";

    private EventType() {
    }
}
