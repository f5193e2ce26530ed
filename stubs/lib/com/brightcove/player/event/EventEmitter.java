// Stand-in for Brightcove's EventEmitter (video renderer): listeners by event name.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    int on(String type, EventListener listener);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);

    /**
     * Emits an event that asks the app for something; the response listener gets it back when answered.
     */
    void request(String type, Map<String, Object> properties, EventListener responseListener);

    /**
     * Answers an event that asked the app for something (for the player component that asked).
     */
    void respond(Event event);

    void disable();
}
