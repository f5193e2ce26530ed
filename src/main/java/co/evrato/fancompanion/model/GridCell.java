/*
 * Wraps one grid entry, made of an element, its event and a layout type, together with the viewed
 * flag and reaction that ContentTracker holds for that element when the cell is built. Later views
 * and reactions update these local copies and report them to ContentTracker, keyed by event id and
 * element id.
 */
package co.evrato.fancompanion.model;

import co.evrato.fancompanion.services.lvis.ContentTracker;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.Element;

public class GridCell {

    public enum Type {Square, Rectangle, Hero}

    public Type type;
    public Event event;
    public Element element;
    public boolean isViewed;

    public int reaction;

    public GridCell(Type type, Event event, Element element) {
        this.type = type;
        this.event = event;
        this.element = element;
        // The element must be non-null here, because its id is used to look up the stored state.
        this.isViewed = ContentTracker.isViewed(element.getId());
        this.reaction = ContentTracker.getReaction(element.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GridCell.class != o.getClass()) return false;

        GridCell gridCell = (GridCell) o;

        // Two cells are equal when their elements share an id, whatever their type or event.
        return element.getId().equals(gridCell.element.getId());
    }

    public Element getElement() {
        return element;
    }

    public Event getEvent() {
        return event;
    }

    public int getReaction() {
        return reaction;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return element.hashCode();
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void reaction(int actionType, int reaction, int subAction) {
        // Does nothing when event or element is null, so neither the local reaction nor the
        // tracker changes.
        if (event != null && element != null) {
            this.reaction = reaction;
            ContentTracker.sendReaction(event.getId(), element.getId(), actionType, this.reaction, subAction);
        }
    }

    @Override
    public String toString() {
        return (element instanceof Data ? ((Data) element).getContentType() : element.getClass().getSimpleName()) + "\n" + type.toString();
    }

    public void view() {
        // The flag is set before reporting, and event must be non-null or the report line throws.
        isViewed = true;
        ContentTracker.view(event.getId(), element.getId());
    }
}
