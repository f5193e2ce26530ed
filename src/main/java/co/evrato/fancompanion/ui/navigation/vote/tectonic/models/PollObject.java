/*
 * Immutable poll holding its state flags, a raw type string and its questions. The two whittle
 * teams are derived from those questions: the left team is the questions themselves, and the right
 * team is the distinct answers across all questions. The team lists are rebuilt on every call, so
 * the id lookups scan fresh lists each time.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Tectonic poll. A "multi" poll is a list of questions, one answer each. A "whittle" poll pairs
 * two teams: its questions are the left team and their answers the right team, and each pair is
 * sent as the question id with the chosen answer id.
 */
public class PollObject {

    public enum Type {
        REGULAR, WHITTLE, UNKNOWN
    }

    private final String pollId;
    private final String serviceId;
    private final boolean pollOpen;
    private final boolean pollVisible;
    /**
     * Kept as the raw string; getPollType maps it to the enum.
     */
    private final String type;
    private final int displayOrder;
    private final String headerText;
    private final boolean possibleToSkipQuestions;
    private final List<PollQuestion> questions;

    public PollObject(String pollId, String serviceId, boolean pollOpen, boolean pollVisible, String type, int displayOrder,
                      String headerText, boolean possibleToSkipQuestions, List<PollQuestion> questions) {
        this.pollId = pollId;
        this.serviceId = serviceId;
        this.pollOpen = pollOpen;
        this.pollVisible = pollVisible;
        this.type = type;
        this.displayOrder = displayOrder;
        this.headerText = headerText;
        this.possibleToSkipQuestions = possibleToSkipQuestions;
        this.questions = questions;
    }

    public String getPollId() {
        return pollId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isPollOpen() {
        return pollOpen;
    }

    public boolean isPollVisible() {
        return pollVisible;
    }

    public Type getPollType() {
        // The literals are on the left, so a null type falls through to UNKNOWN without an
        // exception; any other string is UNKNOWN too.
        if ("multi".equals(type)) return Type.REGULAR;
        if ("whittle".equals(type)) return Type.WHITTLE;
        return Type.UNKNOWN;
    }

    public String getPollTitle() {
        return headerText;
    }

    public List<PollQuestion> getQuestions() {
        return questions;
    }

    public List<PollModel> getLeftTeamContestants() {
        // A new list typed as PollModel, in the questions' own order, which is not re-sorted here.
        return new ArrayList<PollModel>(questions);
    }

    /**
     * Every distinct answer (by id) of the questions, in display order.
     */
    public List<PollModel> getRightTeamContestants() {
        // LinkedHashMap keeps the first answer seen for each id in encounter order, and later
        // answers with the same id are ignored. Answers 7 and 9 in one question and 9 and 8 in the
        // next give 7, 9, 8 before sorting.
        Map<Integer, PollModel> team = new LinkedHashMap<>();
        for (PollQuestion question : questions) {
            for (PollModel answer : question.getAnswers()) {
                if (!team.containsKey(answer.getId())) {
                    team.put(answer.getId(), answer);
                }
            }
        }
        List<PollModel> contestants = new ArrayList<>(team.values());
        // Collections.sort is stable, so answers with equal display orders keep their encounter
        // order.
        Collections.sort(contestants, PollModel.comparator);
        return contestants;
    }

    public PollModel getPollContestantFromLeftTeamViaId(int id) {
        // Returns null when no question has the id.
        return findById(getLeftTeamContestants(), id);
    }

    public PollModel getPollContestantFromRightTeamViaId(int id) {
        // Rebuilds and sorts the whole right team on each lookup; returns null when the id is
        // absent.
        return findById(getRightTeamContestants(), id);
    }

    private static PollModel findById(List<PollModel> team, int id) {
        for (PollModel contestant : team) {
            if (contestant.getId() == id) {
                return contestant;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the question count, not the questions.
        return "PollObject{pollId='" + pollId + "', serviceId='" + serviceId + "', type='" + type + "', open=" + pollOpen
                + ", visible=" + pollVisible + ", displayOrder=" + displayOrder + ", title='" + headerText
                + "', questions=" + questions.size() + "}";
    }
}
