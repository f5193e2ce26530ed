/*
 * Callback contract from the Tectonic screen controllers to their host: error reporting, screen
 * choice, the devices-per-account count, the child fragment manager, and the switches to the
 * thanks and vote-ad screens.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import androidx.fragment.app.FragmentManager;

/**
 * What the Tectonic screen controllers ask of the screen that holds them.
 */
public interface TectonicCommonListener {

    void showError(Exception error);

    /**
     * Picks the screen (vote, poll, thanks, closed…) from the latest vars.
     */
    void chooseScreenToShow();

    int getDevicesPerAccount();

    FragmentManager getFragmentChildFragmentManager();

    void showThanksForVotingScreen(boolean freeVotes);

    void showVoteAdScreen();
}
