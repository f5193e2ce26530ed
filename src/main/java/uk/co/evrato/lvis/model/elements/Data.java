/*
 * Tracks whether a timed frame is still running. updateDurationLeft recomputes the remaining
 * seconds through Frame and maps them to Started or Stopped. setState logs and notifies the single
 * registered callback only on a real change.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

public class Data extends Frame {
    public interface Callback {
        void onStateChanged(State state);
    }

    public enum State {
        Started, Stopped
    }

    public State mState = State.Started;

    public Data.Callback mCallback;

    public State getState() {
        return mState;
    }

    public void registerCallback(Data.Callback callback) {
        mCallback = callback;
    }

    public void setState(State state) {
        // Do not log, send callback or update state if it didn't actually change
        if (mState == state) return;

        ELog.d(Element.TAG,  "Data=" + this.id + " setState " + state);
        mState = state;

        if (mCallback != null) mCallback.onStateChanged(mState);
    }

    @Override
    public void updateDurationLeft() {
        super.updateDurationLeft();
        // Frame clamps durationLeft at zero, so any positive value means time remains. For
        // example, 5 seconds left gives Started, and an expired frame gives Stopped.
        if (durationLeft > 0) {
            setState(State.Started);
        } else {
            setState(State.Stopped);
        }
    }
}
