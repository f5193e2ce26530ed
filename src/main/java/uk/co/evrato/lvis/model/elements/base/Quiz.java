/*
 * Answerable quiz poll with three states. vote validates the index and vote arrays, sends them to
 * the poll service, and stores the caller's indexes joined with their votes. A server state of
 * stopped or revealed overrides the local one. Results count as revealed when forced, or when
 * RevealHelper allows it given the mode, whether the user voted and whether the poll is stopped or
 * revealed.
 */
package uk.co.evrato.lvis.model.elements.base;

import java.util.Arrays;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.interfaces.MultiVotable;
import uk.co.evrato.lvis.model.elements.interfaces.Revealable;
import uk.co.evrato.lvis.util.Misc;
import uk.co.evrato.lvis.util.RevealHelper;

public abstract class Quiz extends BasePoll implements Revealable, MultiVotable {
    public enum State {
        Started, Stopped, Revealed
    }

    public interface Callback {
        void onStateChanged(State state);
        void onVote();
        void onResults();
    }

    public State mState = State.Started;

    /**
     * Set by setForceReveal and never cleared here. It makes results count as revealed whatever
     * the mode or state.
     */
    public boolean mForceReveal;

    public Callback mCallback;

    @Override
    public int getMaxNumberOfVotes() {
        return data.getMaxVotesPerUser();
    }

    public int getCorrectOption() {
        return data.getCorrectOption();
    }

    // Publisher
    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setForceReveal() {
        mForceReveal = true;
    }

    /**
     * Stores the index as given onto the poll data, and getCorrectOption then returns it.
     */
    public void revealCorrectOption(int indexOfTheCorrectOption) {
        data.setCorrectOption(indexOfTheCorrectOption);
    }

    public State getState() {
        // Unknown server states leave mState untouched. A known server value wins over a local
        // setState on the next read.
        if (data.getState() != null) {
            switch (data.getState()) {
                case "stopped":
                    mState = State.Stopped;
                    break;
                case "revealed":
                    mState = State.Revealed;
                    break;
            }
        }
        return mState;
    }

    public boolean isStopped() {
        return getState() == State.Stopped;
    }

    public boolean isRevealed() {
        return getState() == State.Revealed;
    }

    public void setState(State state) {
        ELog.d(Element.TAG,  "Quiz=" + this.id + " setState " + state);
        mState = state;
        if (mCallback != null) mCallback.onStateChanged(mState);
    }

    // User interaction
    @Override
    public boolean vote(int[] optionIndexes, int[] optionVotes) {
        ELog.d(Element.TAG, "Quiz=" + this.id + " vote optionIndexes=" + Arrays.toString(optionIndexes) + " optionVotes=" + Arrays.toString(optionVotes));
        // Unlike RegularPoll, this checks no minimum or maximum count of chosen options. Only
        // matching lengths and the Misc index and vote checks apply.
        if (optionIndexes.length != optionVotes.length || !Misc.areValidIndexes(optionIndexes) || !Misc.areValidVotes(optionVotes, getMaxNumberOfVotes())) {
            ELog.d(Element.TAG, "Quiz=" + this.id + " incorrect vote options");
            System.out.println("Quiz=" + this.id + " incorrect vote options");
            return false;
        }

        enmasseVote(Misc.increaseIndexing(optionIndexes), optionVotes);
        saveVote(Misc.concat(optionIndexes, optionVotes));
        ELog.d(Element.TAG, "Quiz=" + this.id + " onVote");
        if (mCallback != null) mCallback.onVote();

        return true;
    }

    @Override
    public boolean areResultsRevealed() {
        // Revealed counts as ended too, so a quiz past its answer reveal unlocks results just as a
        // stopped one does.
        return (mForceReveal || RevealHelper.areResultsRevealed(getRevealResultsMode(), hasUserVoted(), isStopped() || isRevealed()));
    }

    @Override
    public String getRevealResultsMode() {
        return data.getRevealResultsMode();
    }

    @Override
    public void onResults() {
        boolean areResultsRevealed = areResultsRevealed();
        ELog.d(Element.TAG, "Quiz=" + this.id + " onResults results=" + getResults() + " revealed=" + areResultsRevealed);
        if (mCallback != null &&  areResultsRevealed) mCallback.onResults();
    }

    @Override
    public boolean hasResults() {
        return super.hasResults() && areResultsRevealed();
    }
}
