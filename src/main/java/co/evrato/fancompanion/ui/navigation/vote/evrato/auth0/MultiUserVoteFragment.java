/*
 * Vote fragment bound to one external identity. It reads and writes that identity's votes through
 * ExternalIdentitiesStorage, keyed by the inherited regular poll's id. The stored votes feed both
 * the launch options and the "voted" message sent in onVote.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger;

import com.google.gson.JsonObject;

import java.util.Arrays;

public class MultiUserVoteFragment extends VoteFragment {

    public static final String TAG = MultiUserVoteFragment.class.getSimpleName();

    public String externalIdentity;

    public void setExternalIdentity(String externalIdentity) {
        this.externalIdentity = externalIdentity;
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject options = super.getSpecificLaunchOptions();
        int[] votes = getUserVotes();
        // Arrays.toString writes a readable list such as "[2, 5]". An empty array gives "[]"
        // together with is_voted false.
        options.addProperty("votes", Arrays.toString(votes));
        options.addProperty("is_voted", votes.length > 0);
        return options;
    }

    @Override
    public void onVote() {
        int[] votes = getUserVotes();
        VoteLogger.log(MultiUserVoteFragment.class.getSimpleName(), "onVote userVotes=" + Arrays.toString(votes));
        // Nothing is sent when this identity has no stored votes for the poll.
        if (votes.length > 0) {
            send(TAG, "voted", Arrays.toString(getUserVotes()));
        }
    }

    public final int[] getUserVotes() {
        int[] votes = ExternalIdentitiesStorage.getInstance()
                .getVotesForExternalIdentity(externalIdentity, mRegularPoll.getId());
        // Returning an empty array rather than null lets callers test length directly.
        return votes != null ? votes : new int[]{};
    }

    public void saveVotesForCurrentUser(String pollId, int[] votes) {
        ExternalIdentitiesStorage.getInstance().saveVotesForExternalIdentity(externalIdentity, pollId, votes);
        VoteLogger.log(TAG, "saveVotesForCurrentUser votes=" + Arrays.toString(votes));
    }
}
