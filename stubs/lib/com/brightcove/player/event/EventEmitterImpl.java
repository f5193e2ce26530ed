// Stand-in for Brightcove's EventEmitterImpl (video renderer): hands each emitted event to the listeners of
// its name and of EventType.ANY, until disabled. A player component that asks the app for something (request)
// gets the event back when the app answers it (respond).
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {
    private final List<String> types = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private final Map<Event, EventListener> requests = new IdentityHashMap<>();
    private boolean enabled = true;

    @Override
    public int on(String type, EventListener listener) {
        types.add(type);
        listeners.add(listener);
        return listeners.size() - 1;
    }

    @Override
    public void emit(String type) {
        emit(type, new HashMap<String, Object>());
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        request(type, properties, null);
    }

    @Override
    public void request(String type, Map<String, Object> properties, EventListener responseListener) {
        if (!enabled) {
            return;
        }
        Event event = new Event(type);
        event.properties.putAll(properties);
        if (responseListener != null) {
            requests.put(event, responseListener);
        }
        for (int i = 0; i < listeners.size(); i++) {
            if (types.get(i).equals(type) || types.get(i).equals(EventType.ANY)) {
                listeners.get(i).processEvent(event);
            }
        }
    }

    @Override
    public void respond(Event event) {
        EventListener responseListener = requests.remove(event);
        if (enabled && responseListener != null) {
            responseListener.processEvent(event);
        }
    }

    @Override
    public void disable() {
        enabled = false;
    }
}
