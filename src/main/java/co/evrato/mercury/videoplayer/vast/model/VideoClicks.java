/*
 * Holds an ad's click-through URL and click-tracking URLs, as built by VASTModel.getVideoClicks.
 */
package co.evrato.mercury.videoplayer.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a tap on the ad leads, and the URLs told of the tap.
 */
public class VideoClicks {
    /**
     * Null when the ad has no ClickThrough.
     */
    private final String clickThrough;
    private final List<String> clickTracking;

    public VideoClicks(String clickThrough, List<String> clickTracking) {
        this.clickThrough = clickThrough;
        // Copied, so later changes to the caller's list do not show here; a null list throws.
        this.clickTracking = new ArrayList<>(clickTracking);
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }
}
