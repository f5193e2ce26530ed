/*
 * Two-sided poll where each vote picks an option and a strength from MIN_STRENGTH to MAX_STRENGTH,
 * packed into one option number. The vote is sent to the poll service and stored locally before
 * the callback hears onVote. A server "stopped" state overrides the local one.
 */
package uk.co.evrato.lvis.model.elements.base;

import uk.co.evrato.enmasse.util.ELog;

public abstract class Diametric extends BasePoll {
    public static final int MIN_STRENGTH = 1;
    public static final int MAX_STRENGTH = 5;

    public interface Callback {
        void onStateChanged(State state);
        void onVote();
        void onResults();
    }

    public enum State {
        Started, Stopped
    }

    public State mState = State.Started;

    public Callback mCallback;

    // Publisher
    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    public State getState() {
        if (data.getState() != null && data.getState().equals("stopped")) mState = State.Stopped;
        return mState;
    }

    public boolean isStopped() {
        return getState() == State.Stopped;
    }

    /**
     * Notifies the callback even when the state did not change.
     */
    public void setState(State state) {
        ELog.d(Element.TAG,  "Diametric=" + this.id + " setState " + state);
        mState = state;
        if (mCallback != null) mCallback.onStateChanged(mState);
    }

    //  User interaction
    public boolean vote(int option, int strength) {
        ELog.d(Element.TAG, "Diametric=" + this.id + " vote option=" + option + " strength=" + strength);
        // The option must index the options array, and the strength must lie in 1 to 5 inclusive.
        if (option < 0 || option >= getOptions().getAsJsonArray().size() || strength < MIN_STRENGTH || strength > MAX_STRENGTH) {
            ELog.d(Element.TAG, "Diametric=" + this.id + " incorrect vote options");
            System.out.println("Diametric=" + this.id + " incorrect vote options");
            return false;
        }

        // multiply by 5 to multiply number of answers (with 5 strengths)
        int[] options = {option * MAX_STRENGTH + strength};

        // Packing gives option*5+strength, so option 2 with strength 3 becomes 13. Each option
        // owns five consecutive numbers, for example option 0 uses 1 to 5.
        enmasseVote(options);
        saveVote(options);
        ELog.d(Element.TAG,  "Diametric=" + this.id + " onVote");
        if (mCallback != null) mCallback.onVote();

        return true;
    }

    @Override
    public void onResults() {
        ELog.d(Element.TAG,  "Diametric=" + this.id + " onResults results=" + getResults());
        if (mCallback != null) mCallback.onResults();
    }
}
