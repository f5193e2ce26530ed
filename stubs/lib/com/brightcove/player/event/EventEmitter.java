// Stand-in for Brightcove's EventEmitter (video renderer): listeners by event name.
package com.brightcove.player.event;

public interface EventEmitter {
    int on(String type, EventListener listener);

    void emit(String type);

    void disable();
}
