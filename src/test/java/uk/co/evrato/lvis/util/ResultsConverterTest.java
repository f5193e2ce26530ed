/*
 * Checks ResultsConverter.countersToResults, which turns a poll's counters into results JSON whose
 * shape depends on the frame type. results() prints the output with String.valueOf, so a missing
 * result reads as "null".
 */
package uk.co.evrato.lvis.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ResultsConverterTest {

    private static String results(String frameType, int... counters) {
        return String.valueOf(ResultsConverter.countersToResults(frameType, counters));
    }

    @Test
    public void choicePollsGetVotesAndPercentagesAddingUpTo100() {
        // Three single votes are 33.33 % each. Rounding gives 33+33+33 = 99, and the missing one
        // goes to the first slot: 34, 33, 33. All four choice types share this.
        String expected = "[{\"votes\":1,\"percentage\":34},{\"votes\":1,\"percentage\":33},{\"votes\":1,\"percentage\":33}]";
        for (String type : new String[]{"rpoll", "poll", "trivia", "prediction"}) {
            assertEquals(type, expected, results(type, 1, 1, 1));
        }
        // Rounding gives 101 here; the one is taken from a slot above 0, never from the 0.
        assertEquals("[{\"votes\":1,\"percentage\":0},{\"votes\":285,\"percentage\":29},{\"votes\":285,\"percentage\":29},"
                + "{\"votes\":285,\"percentage\":29},{\"votes\":144,\"percentage\":13}]", results("rpoll", 1, 285, 285, 285, 144));
    }

    @Test
    public void diametricPollsWeighEachSideByStrengthAndDropTheFade() {
        String expected = "[{\"votes\":11,\"percentage\":85},{\"votes\":2,\"percentage\":15}]";
        // Ten counters make two sides of five, and each counter is weighed by its place 1 to 5
        // within its side: 1×1 + 2×5 = 11, and 1×2 = 2. Of 13, these are 84.6 % and 15.4 %,
        // rounded to 85 and 15. The emo frame's eleventh counter, 9, changes nothing.
        assertEquals(expected, results("dpoll", 1, 0, 0, 0, 2, 0, 1, 0, 0, 0));
        assertEquals(expected, results("emo", 1, 0, 0, 0, 2, 0, 1, 0, 0, 0, 9));
    }

    @Test
    public void powerbarGivesTheMeanLevelAsVolumeWithoutTheFade() {
        // The last counter, 9, is left out. votes is the sum of the three levels, 2, and since
        // both votes sit on the top level the mean gives a volume of 1.0.
        assertEquals("[{\"votes\":2,\"volume\":1.0}]", results("powerbar", 0, 0, 2, 9));
    }

    @Test
    public void combiPollsSplitCountersIntoPairs() {
        // Counters go in pairs, one pair per sub-poll. 3 and 1 of 4 give 75.0 and 25.0, and a pair
        // with no votes gives 0.0 each. These percentages are doubles, unlike the whole numbers of
        // choice polls.
        assertEquals("[[{\"votes\":3,\"percentage\":75.0},{\"votes\":1,\"percentage\":25.0}],"
                + "[{\"votes\":0,\"percentage\":0.0},{\"votes\":0,\"percentage\":0.0}]]", results("cpoll", 3, 1, 0, 0));
    }

    @Test
    public void unknownTypesAndMissingCountersGiveNoResults() {
        // An unknown type and null counters both give null.
        assertEquals("null", results("data", 1, 2));
        assertNull(ResultsConverter.countersToResults("rpoll", null));
    }
}
