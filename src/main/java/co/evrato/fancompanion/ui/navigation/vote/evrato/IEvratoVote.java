/*
 * Declares the contract for a vote component: it receives events and trigger and connection
 * changes, supplies its detail fragment, and reports its state to a registered observer.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato;

import androidx.fragment.app.Fragment;

import java.util.Observer;

import uk.co.evrato.lvis.model.Event;

public interface IEvratoVote {
    enum State {
        Open,
        Closed
    }
    enum TriggerState {
        ACTIVE,
        NOT_ACTIVE
    }

    void onTriggerStateChanged(TriggerState triggerState, Event event);
    void setEvent(Event event);
    Fragment getDetailFragment();
    void onInit();
    void onConnectionChanged(boolean status);
    void setStateListener(Observer observer);
}
