/*
 * Top-level listing data: the project, its events, asset JSON and a subscribed flag that callers
 * set.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Listings {
    public Project project;
    public List<Event> events;
    public JsonObject assets;
    public boolean isSubscribed;

    public Listings() {
    }

    public Project getProject() {
        return project;
    }

    /**
     * Sorts the stored list in place on each call, by start time ascending, and returns that same
     * list object. A null list is returned as null.
     */
    public List<Event> getEvents() {
        if (events != null) {
            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(Event o1, Event o2) {
                    // Start times are compared directly, so ordering holds for any difference
                    // between them.
                    return Long.compare(o1.getStartAt(), o2.getStartAt());
                }
            });
        }

        return events;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public JsonObject getAssets() {
        return assets;
    }
}
