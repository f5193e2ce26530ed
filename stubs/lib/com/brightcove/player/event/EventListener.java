// Stand-in for Brightcove's EventListener (video renderer).
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
