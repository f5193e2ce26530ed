/*
 * Poll question that reuses PollModel's fields, with its feature image in the image slot, and adds
 * its list of answers. Equality and hashing extend the parent's with that list.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import java.util.List;
import java.util.Objects;

/**
 * A question of a Tectonic poll with its answers; its feature image stands as its picture, so a
 * whittle poll can show the question as a contestant of the left team.
 */
public class PollQuestion extends PollModel {

    private final List<PollModel> answers;

    public PollQuestion(int id, String text, String subtext, String featureImage, int displayOrder, List<PollModel> answers) {
        super(id, text, subtext, featureImage, displayOrder);
        this.answers = answers;
    }

    public List<PollModel> getAnswers() {
        return answers;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already checked for the exact class, so the cast is reached only for a
        // PollQuestion. List equality also compares answer order.
        return super.equals(o) && Objects.equals(answers, ((PollQuestion) o).answers);
    }

    @Override
    public int hashCode() {
        // Mixes the answers into the parent hash, matching equals.
        return 31 * super.hashCode() + Objects.hashCode(answers);
    }
}
