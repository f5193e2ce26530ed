/*
 * Checks voting on polls of the show's vote event, with and without a signed-in user. poll(id)
 * opens LViS, subscribes to the vote event, finds the poll and registers a callback that records
 * only "results". votes() turns the poll's results array into "votes/percentage" pairs, one per
 * option in order.
 */
package uk.co.evrato.lvis.core;

import com.google.gson.JsonArray;

import org.junit.Test;

import stub.server.lvis.LoginSignature;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.RegularPoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LViSVoteTest extends ShowClient {

    private RegularPoll poll(long id) throws InterruptedException {
        open();
        Event vote = event(VOTE);
        subscribe(vote);
        RegularPoll poll = (RegularPoll) vote.findPollById(id);
        poll.registerCallback(new RegularPoll.Callback() {
            @Override
            public void onStateChanged(RegularPoll.State state) {
            }

            @Override
            public void onVote() {
            }

            @Override
            public void onResults() {
                heard.add("results");
            }
        });
        return poll;
    }

    /**
     * Three options with one vote on the second give "0/0 1/100 0/0"; trim drops the trailing
     * space.
     */
    private static String votes(JsonArray results) {
        StringBuilder votes = new StringBuilder();
        for (int i = 0; i < results.size(); i++) {
            votes.append(results.get(i).getAsJsonObject().get("votes")).append("/")
                    .append(results.get(i).getAsJsonObject().get("percentage")).append(" ");
        }
        return votes.toString().trim();
    }

    @Test
    public void aVoteComesBackInThePollsResults() throws Exception {
        RegularPoll poll = poll(5101);
        // The first array holds the chosen option indices and the second the votes for each, here
        // one vote for option 1. vote returns true when the vote is taken, and the results then
        // arrive through onResults.
        assertTrue(poll.vote(new int[]{1}, new int[]{1}));
        assertEquals("results", next());
        assertEquals("0/0 1/100 0/0", votes(poll.getResults()));
    }

    @Test
    public void aSignedInUsersVotesComeBackInAFlexiPollForValidatedUsers() throws Exception {
        RegularPoll poll = poll(5102);
        long time = System.currentTimeMillis() / 1000;
        // The signature is made for the same user and the same login time, in seconds from the
        // device clock.
        User.login("fan-1", time, LoginSignature.sign("fan-1", time), callback);
        assertEquals("success", next());
        // Two votes go to option 0 and one to option 2. Of 3 votes these are 66.7 % and 33.3 %,
        // which round to 67 and 33.
        assertTrue(poll.vote(new int[]{0, 2}, new int[]{2, 1}));
        assertEquals("results", next());
        assertEquals("2/67 0/0 1/33", votes(poll.getResults()));
    }

    @Test
    public void aLoginWithAnotherUsersSignatureIsRefused() throws Exception {
        open();
        long time = System.currentTimeMillis() / 1000;
        // The signature is made for fan-3 but sent as fan-2, so the login is refused. The
        // callback's error is null, which the concatenation prints as "null".
        User.login("fan-2", time, LoginSignature.sign("fan-3", time), callback);
        assertEquals("failure null", next());
    }
}
