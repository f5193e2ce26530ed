/*
 * Immutable model of one vote contestant. It has a comparator by display order and value equality
 * over all six fields.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import java.util.Comparator;
import java.util.Objects;

/**
 * A contestant of the Tectonic primary vote, as the SDK's vars list it.
 */
public class Contestant {

    /**
     * By display order, the order the vote pager shows.
     */
    public static final Comparator<Contestant> comparator = new Comparator<Contestant>() {
        @Override
        public int compare(Contestant lhs, Contestant rhs) {
            // Integer.compare cannot overflow the way subtracting the two orders could; equal
            // orders compare as 0.
            return Integer.compare(lhs.displayOrder, rhs.displayOrder);
        }
    };

    public final int id;
    public final String name;
    public final int displayOrder;
    public final boolean eligibleForVote;
    public final String image;
    public final String extra;

    public Contestant(int id, String name, int displayOrder, boolean eligibleForVote, String image, String extra) {
        this.id = id;
        this.name = name;
        this.displayOrder = displayOrder;
        this.eligibleForVote = eligibleForVote;
        this.image = image;
        this.extra = extra;
    }

    /**
     * Every field counts: a renamed contestant or a new picture is a changed list for the pager.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance equal a Contestant with the same fields.
        if (!(o instanceof Contestant)) return false;
        Contestant that = (Contestant) o;
        return id == that.id && displayOrder == that.displayOrder && eligibleForVote == that.eligibleForVote
                && Objects.equals(name, that.name) && Objects.equals(image, that.image) && Objects.equals(extra, that.extra);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal contestants hash alike in sets and maps.
        return Objects.hash(id, name, displayOrder, eligibleForVote, image, extra);
    }
}
