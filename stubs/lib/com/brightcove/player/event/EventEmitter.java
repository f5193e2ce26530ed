// Stand-in for Brightcove's EventEmitter (video renderer): listeners by event name.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    int on(String type, EventListener listener);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);

    /**
     * Answers an event that asked the app for something (for the player component that asked).
     */
    void respond(Event event);

    void disable();
}
