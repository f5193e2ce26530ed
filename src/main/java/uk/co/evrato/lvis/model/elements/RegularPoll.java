/*
 * Multiple-choice poll. vote checks the index and per-option vote arrays against limits from the
 * poll data, sends the indexes through Misc.increaseIndexing to the poll service, then stores the
 * caller's indexes joined with their votes. Results reach the callback only once revealed, either
 * forced or as RevealHelper decides from the mode, whether the user voted and whether the poll is
 * stopped.
 */
package uk.co.evrato.lvis.model.elements;

import java.util.Arrays;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.interfaces.MultiVotable;
import uk.co.evrato.lvis.model.elements.interfaces.Revealable;
import uk.co.evrato.lvis.util.Misc;
import uk.co.evrato.lvis.util.RevealHelper;

public class RegularPoll extends BasePoll implements Revealable, MultiVotable {
    public interface Callback {
        void onStateChanged(State state);
        void onVote();
        void onResults();
    }

    public enum State {
        Started, Stopped
    }

    public State mState = State.Started;

    /**
     * Once set through setForceReveal, results count as revealed whatever the mode, vote or state.
     * Nothing here clears it.
     */
    public boolean mForceReveal;

    public Callback mCallback;

    public int getMinOptionsPerVote() {
        return data.getMinOptionsPerVote();
    }

    public int getMaxOptionsPerVote() {
        return data.getMaxOptionsPerVote();
    }

    @Override
    public int getMaxNumberOfVotes() {
        return data.getMaxVotesPerUser();
    }

    public int getMaxVotesPerOption() {
        return data.getMaxVotesPerOption();
    }

    // Publisher
    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setForceReveal() {
        mForceReveal = true;
    }

    public State getState() {
        // A server "stopped" wins over the local state on every read and cannot be undone by
        // setState.
        if (data.getState() != null && data.getState().equals("stopped")) mState = State.Stopped;
        return mState;
    }

    public boolean isStopped() {
        return getState() == State.Stopped;
    }

    public void setState(State state) {
        ELog.d(Element.TAG,  "RegularPoll=" + this.id + " setState " + state);
        mState = state;
        if (mCallback != null) mCallback.onStateChanged(mState);
    }

    // User interaction
    @Override
    public boolean vote(int[] optionIndexes, int[] optionVotes) {
        ELog.d(Element.TAG, "RegularPoll=" + this.id + " vote optionIndexes=" + Arrays.toString(optionIndexes) + " optionVotes=" + Arrays.toString(optionVotes));
        // Rejects the vote when the arrays differ in length, fail the Misc index or vote checks,
        // or pick fewer than getMinOptionsPerVote or more than getMaxOptionsPerVote options. For
        // example, with min 1 and max 2, indexes {0,2,3} are refused.
        if (optionIndexes.length != optionVotes.length || !Misc.areValidIndexes(optionIndexes) || !Misc.areValidVotes(optionVotes, getMaxNumberOfVotes()) || optionIndexes.length < getMinOptionsPerVote() || optionIndexes.length > getMaxOptionsPerVote()) {
            ELog.d(Element.TAG, "RegularPoll=" + this.id + " incorrect vote options");
            System.out.println("RegularPoll=" + this.id + " incorrect vote options");
            return false;
        }

        // Only the service copy goes through Misc.increaseIndexing. Local storage keeps the
        // caller's indexes, so getUserVote returns them as given, followed by their votes.
        enmasseVote(Misc.increaseIndexing(optionIndexes), optionVotes);
        saveVote(Misc.concat(optionIndexes, optionVotes));
        ELog.d(Element.TAG, "RegularPoll=" + this.id + " onVote");
        if (mCallback != null) mCallback.onVote();

        return true;
    }

    @Override
    public boolean areResultsRevealed() {
        return (mForceReveal || RevealHelper.areResultsRevealed(getRevealResultsMode(), hasUserVoted(), isStopped()));
    }

    @Override
    public String getRevealResultsMode() {
        return data.getRevealResultsMode();
    }

    @Override
    public void onResults() {
        // Results are logged on every call but forwarded only when revealed, so an unrevealed poll
        // stays silent to its listener.
        boolean areResultsRevealed = areResultsRevealed();
        ELog.d(Element.TAG, "RegularPoll=" + this.id + " onResults results=" + getResults() + " revealed=" + areResultsRevealed);
        if (mCallback != null && areResultsRevealed) mCallback.onResults();
    }

    @Override
    public boolean hasResults() {
        // Hides stored results until the reveal condition holds, so hasResults is false before
        // then even when results exist.
        return super.hasResults() && areResultsRevealed();
    }
}
