// Stand-in for Brightcove's EventType (video renderer): the event names the app's players listen for
// or the stand-in view emits.
package com.brightcove.player.event;

public final class EventType {
    public static final String ANY = "*";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String DID_PLAY = "didPlay";
    public static final String DID_PAUSE = "didPause";
    public static final String SET_VIDEO = "setVideo";
    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String PROGRESS = "progress";
    public static final String COMPLETED = "completed";
    public static final String ERROR = "error";
    public static final String BUFFERING_STARTED = "bufferingStarted";
    public static final String VIDEO_SIZE_KNOWN = "videoSizeKnown";
    public static final String CONFIGURATION_CHANGED = "configurationChanged";

    private EventType() {
    }
}
