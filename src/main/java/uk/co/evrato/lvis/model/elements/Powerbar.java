/*
 * Single-value power poll. vote accepts a power between MIN_POWER and MAX_POWER, sends it as one
 * option to the poll service and stores it locally. Results and state changes go to one registered
 * callback. The state comes from the local field unless the poll data reports stopped.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.interfaces.Fadeable;

public class Powerbar extends BasePoll implements Fadeable {
    public static final int MIN_POWER = 1;
    public static final int MAX_POWER = 10;

    public interface Callback {
        void onStateChanged(State state);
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
        // A server-side "stopped" overrides the local state and sticks, since nothing here
        // switches it back to Started.
        if (data.getState() != null && data.getState().equals("stopped")) mState = State.Stopped;
        return mState;
    }

    public boolean isStopped() {
        return getState() == State.Stopped;
    }

    /**
     * Unlike Data.setState, this notifies the callback even when the state is unchanged.
     */
    public void setState(State state) {
        ELog.d(Element.TAG, "Powerbar=" + this.id + " setState " + state);
        mState = state;
        if (mCallback != null) mCallback.onStateChanged(mState);
    }

    //  User interaction
    public boolean vote(int option) {
        ELog.d(Element.TAG, "Powerbar=" + this.id + " vote power=" + option);
        // Bounds are inclusive: 1 and 10 pass, while 0 or 11 return false without sending or
        // saving anything.
        if (option < MIN_POWER || option > MAX_POWER) {
            ELog.d(Element.TAG, "Powerbar=" + this.id + " incorrect vote options");
            System.out.println("Powerbar=" + this.id + " incorrect vote options");
            return false;
        }

        // The power itself is sent as the option number, with the single vote count supplied by
        // BasePoll.enmasseVote. For example, power 7 becomes {7}.
        int[] options = {option};

        enmasseVote(options);
        saveVote(options);

        return true;
    }

    @Override
    public void onResults() {
        ELog.d(Element.TAG, "Powerbar=" + this.id + " onResults results=" + getResults());
        if (mCallback != null) mCallback.onResults();
    }

    @Override
    public int getFade() {
        return data.getFade();
    }
}
