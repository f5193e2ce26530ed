/*
 * The tracking event names that VASTModel recognises.
 */
package co.evrato.mercury.videoplayer.vast.model;

/**
 * The linear ad events a VAST &lt;Tracking event="..."&gt; can name (VAST 2/3), spelt as in the XML.
 */
public enum TRACKING_EVENTS_TYPE {
    /**
     * Names must match the XML attribute text exactly, because VASTModel looks them up with the
     * case-sensitive valueOf.
     */
    creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, mute, unmute, pause, rewind,
    resume, fullscreen, exitFullscreen, expand, collapse, acceptInvitation, close, skip
}
