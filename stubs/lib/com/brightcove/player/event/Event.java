// Stand-in for Brightcove's Event (video renderer): a named event. The stand-in video view renders nothing,
// so an event carries no properties.
package com.brightcove.player.event;

public class Event {
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getIntegerProperty(String name) {
        return 0;
    }
}
