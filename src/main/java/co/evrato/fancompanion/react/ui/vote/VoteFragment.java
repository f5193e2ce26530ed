/*
 * Adds the vote flag and the regular poll's voting limits to the poll launch options, and names
 * the Vote component. CompositeVoteFragment builds its elements map on top of these options.
 */
package co.evrato.fancompanion.react.ui.vote;

import co.evrato.fancompanion.react.ui.elements.PollFragment;

import com.google.gson.JsonObject;

public class VoteFragment extends PollFragment {
    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject options = super.getSpecificLaunchOptions();

        // Set on top of whatever the poll options already hold.
        options.addProperty("is_vote", true);

        options.addProperty("min_options_per_vote", mRegularPoll.getMinOptionsPerVote());
        options.addProperty("max_options_per_vote", mRegularPoll.getMaxOptionsPerVote());
        options.addProperty("max_votes_per_user", mRegularPoll.getMaxNumberOfVotes());
        options.addProperty("max_votes_per_option", mRegularPoll.getMaxVotesPerOption());

        return options;
    }

    @Override
    public String getMainComponentName() {
        return "Vote";
    }
}
