// Stand-in for Brightcove's Event (video renderer): a named event with the properties it was emitted with.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final String type;
    public final Map<String, Object> properties = new HashMap<>();

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public int getIntegerProperty(String name) {
        Object value = properties.get(name);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
