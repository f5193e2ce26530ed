/*
 * Presents a regular poll together with extra slave polls as one composite vote. getAllPolls fixes
 * their order. The launch options gain an id-keyed map of each poll's settings, and onVote sends
 * the user's choices for all polls as one JSON event.
 */
package co.evrato.fancompanion.react.ui.vote;

import co.evrato.fancompanion.react.ui.elements.PollFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.model.elements.FlexiPoll;

public class CompositeVoteFragment extends VoteFragment {
    public List<FlexiPoll> slaveElements = new ArrayList<>();

    /**
     * Slave elements followed by the regular poll.
     */
    public final List<FlexiPoll> getAllPolls() {
        // Copies the slave list so that adding the regular poll leaves it unchanged; the cast
        // needs mRegularPoll to be a FlexiPoll.
        List<FlexiPoll> polls = new ArrayList<>(slaveElements);
        polls.add((FlexiPoll) mRegularPoll);
        return polls;
    }

    public final JsonObject buildElementsJson() {
        JsonObject elements = new JsonObject();
        for (FlexiPoll poll : getAllPolls()) {
            JsonObject pollJson = new JsonObject();
            pollJson.add("question", poll.getQuestion());
            pollJson.add("options", poll.getOptions());
            pollJson.add("fields", poll.getCustomFields());
            pollJson.addProperty("reveal_results_mode", poll.getRevealResultsMode());
            pollJson.addProperty("min_options_per_vote", poll.getMinOptionsPerVote());
            pollJson.addProperty("max_options_per_vote", poll.getMaxOptionsPerVote());
            pollJson.addProperty("max_votes_per_user", poll.getMaxNumberOfVotes());
            pollJson.addProperty("max_votes_per_option", poll.getMaxVotesPerOption());
            // Keyed by poll id as text; when two polls share an id, the later poll replaces the
            // earlier entry, and the regular poll comes last.
            elements.add(String.valueOf(poll.getId()), pollJson);
        }
        return elements;
    }

    public final JsonObject buildUserVotesJson() {
        JsonObject obj = new JsonObject();
        for (FlexiPoll poll : getAllPolls()) {
            int[] userVote = poll.getUserVote();
            JsonArray array = new JsonArray();
            // For example, a vote of {3, 1} becomes [3,1] under the poll's id.
            for (int index = 0; index < userVote.length; index++) {
                array.add(userVote[index]);
            }
            obj.add(String.valueOf(poll.getId()), array);
        }
        return obj;
    }

    public FlexiPoll getCompositeElement(String id) {
        for (FlexiPoll poll : getAllPolls()) {
            // The first match wins, so a slave poll shadows a regular poll with the same id; null
            // is returned when none matches.
            if (poll.getId().equals(id)) {
                return poll;
            }
        }
        return null;
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject rLaunchOptions = super.getSpecificLaunchOptions();
        rLaunchOptions.add("elements", buildElementsJson());
        return rLaunchOptions;
    }

    @Override
    public String getMainComponentName() {
        return "CompositeVote";
    }

    @Override
    public void onVote() {
        send(PollFragment.TAG, "composite-voted", buildUserVotesJson().toString());
    }

    public void setSlaveElements(List<FlexiPoll> slaveElements) {
        // Keeps the list itself, so later changes to it appear in the next getAllPolls call.
        this.slaveElements = slaveElements;
    }
}
