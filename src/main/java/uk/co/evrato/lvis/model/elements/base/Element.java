/*
 * Base of all model elements, identified by id. Equality and hash use only the id and the exact
 * class, and update copies the newer updated_at.
 */
package uk.co.evrato.lvis.model.elements.base;

import uk.co.evrato.lvis.core.LViS;

public abstract class Element {
    public static final String TAG = LViS.TAG;

    public String id;
    public long published_at;
    public long updated_at;

    public String getId() {
        return id;
    }

    public long getPublishedAt() {
        return published_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Element element = (Element) o;

        // Requires id to be non-null, since both equals and hashCode call methods on it.
        return id.equals(element.id);
    }

    @Override public int hashCode() {
        return id.hashCode();
    }

    public void update(Element updatedElement) {
        updated_at = updatedElement.getUpdatedAt();
    }
}
