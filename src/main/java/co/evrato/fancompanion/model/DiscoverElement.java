/*
 * Plain holder for one Discover item's data with no behaviour; every field is public and stays
 * null until something sets it.
 */
package co.evrato.fancompanion.model;

import java.util.List;

import uk.co.evrato.lvis.model.Event;

/**
 * Model class to represent Discover content
 */
public class DiscoverElement {

    public String elementId;
    public String title;
    public String contentType;
    public String heroImageUrl;
    public Event event;
    public List<String> tags;
    public List<String> topics;
    public String eventId;

}
