// Stand-in for Brightcove's Video (video renderer): a video known by its id (or, when a catalog
// looked it up by reference, its reference id), with its catalogue source's URL (property "source").
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Video {
    private final Map<String, Object> properties = new HashMap<>();

    public Video(String id) {
        properties.put("id", id);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public String getName() {
        return (String) properties.get("name");
    }

    /**
     * Milliseconds; 0, as the catalog gives no length (the view reads it from the source).
     */
    public int getDuration() {
        return 0;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
