// Stand-in for Brightcove's EventEmitterImpl (video renderer): hands each emitted event to the listeners of
// its name and of EventType.ANY, until disabled.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;

public class EventEmitterImpl implements EventEmitter {
    private final List<String> types = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean enabled = true;

    @Override
    public int on(String type, EventListener listener) {
        types.add(type);
        listeners.add(listener);
        return listeners.size() - 1;
    }

    @Override
    public void emit(String type) {
        if (!enabled) {
            return;
        }
        Event event = new Event(type);
        for (int i = 0; i < listeners.size(); i++) {
            if (types.get(i).equals(type) || types.get(i).equals(EventType.ANY)) {
                listeners.get(i).processEvent(event);
            }
        }
    }

    @Override
    public void disable() {
        enabled = false;
    }
}
