/*
 * Immutable poll entry with id, texts, image and display order. Its comparator orders both answers
 * and questions, since PollQuestion extends it. Equality is exact-class value equality.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import java.util.Comparator;
import java.util.Objects;

/**
 * One answer of a Tectonic poll (in a whittle poll: one contestant of a team).
 */
public class PollModel {

    /**
     * By display order; sorts answers and questions alike.
     */
    public static final Comparator<PollModel> comparator = new Comparator<PollModel>() {
        @Override
        public int compare(PollModel lhs, PollModel rhs) {
            return Integer.compare(lhs.displayOrder, rhs.displayOrder);
        }
    };

    private final int id;
    private final String text;
    private final String subtext;
    private final String img;
    /**
     * Has no getter; only the comparator, equals and hashCode read it.
     */
    private final int displayOrder;

    public PollModel(int id, String text, String subtext, String img, int displayOrder) {
        this.id = id;
        this.text = text;
        this.subtext = subtext;
        this.img = img;
        this.displayOrder = displayOrder;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subtext;
    }

    public String getImg() {
        return img;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a PollQuestion never equals a plain PollModel, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        PollModel that = (PollModel) o;
        return id == that.id && displayOrder == that.displayOrder && Objects.equals(text, that.text)
                && Objects.equals(subtext, that.subtext) && Objects.equals(img, that.img);
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals.
        return Objects.hash(id, text, subtext, img, displayOrder);
    }
}
