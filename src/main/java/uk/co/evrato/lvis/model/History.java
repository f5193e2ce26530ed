/*
 * Gson target for history.json: the event config, a timeline of raw JSON objects and a version
 * number.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonObject;

import java.util.List;

public class History {
    public Event config;
    public List<JsonObject> timeline;
    public int version;

    public Event getConfig() {
        return config;
    }

    public List<JsonObject> getTimeline() {
        return timeline;
    }

    public int getVersion() {
        return version;
    }
}
