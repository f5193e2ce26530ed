// Stand-in for Brightcove's CuePoint (video renderer): where in the video something (an ad) is due.
package com.brightcove.player.model;

import java.util.Map;

public class CuePoint {
    public enum PositionType { BEFORE, AFTER }

    public enum CuePointType { AD }

    private final PositionType positionType;
    private final CuePointType cuePointType;
    private final Map<String, Object> properties;

    public CuePoint(PositionType positionType, CuePointType cuePointType, Map<String, Object> properties) {
        this.positionType = positionType;
        this.cuePointType = cuePointType;
        this.properties = properties;
    }

    public PositionType getPositionType() {
        return positionType;
    }
}
