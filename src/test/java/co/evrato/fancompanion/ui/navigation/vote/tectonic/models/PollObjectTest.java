/*
 * Unit tests for PollObject, built by poll(type) with two questions, A and B, that share the same
 * two answers, ids 7 and 8. They check how the type string maps to PollObject.Type. For a whittle
 * poll they also check that the left team is the questions and the right team is their distinct
 * answers.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class PollObjectTest {

    private static PollObject poll(String type) {
        PollModel x = new PollModel(7, "X", "", "x.png", 2);
        // Y's last argument (1) is below X's (2), and the expected right team [8, 7] lists Y
        // first.
        PollModel y = new PollModel(8, "Y", "", "y.png", 1);
        return new PollObject("12", "3", true, true, type, 1, "Pair them", false, Arrays.asList(
                new PollQuestion(1, "A", "", "a.png", 1, Arrays.asList(x, y)),
                new PollQuestion(2, "B", "", "b.png", 2, Arrays.asList(x, y))));
    }

    @Test
    public void whittleTeamsAreTheQuestionsAndTheirDistinctAnswers() {
        PollObject whittle = poll("whittle");
        assertEquals(PollObject.Type.WHITTLE, whittle.getPollType());
        assertEquals(2, whittle.getLeftTeamContestants().size());
        assertEquals("A", whittle.getLeftTeamContestants().get(0).getText());
        // Both questions list ids 7 and 8, yet only two ids appear, so duplicate answers are
        // merged.
        assertEquals("[8, 7]", ids(whittle));
        // The left team is looked up by question id, the right team by answer id.
        assertEquals("B", whittle.getPollContestantFromLeftTeamViaId(2).getText());
        assertEquals("X", whittle.getPollContestantFromRightTeamViaId(7).getText());
    }

    @Test
    public void multiIsRegularAndOtherTypesAreUnknown() {
        assertEquals(PollObject.Type.REGULAR, poll("multi").getPollType());
        // Any type other than whittle or multi maps to UNKNOWN.
        assertEquals(PollObject.Type.UNKNOWN, poll("quiz").getPollType());
    }

    private static String ids(PollObject poll) {
        StringBuilder ids = new StringBuilder();
        for (PollModel model : poll.getRightTeamContestants()) {
            ids.append(ids.length() == 0 ? "" : ", ").append(model.getId());
        }
        return "[" + ids + "]";
    }
}
