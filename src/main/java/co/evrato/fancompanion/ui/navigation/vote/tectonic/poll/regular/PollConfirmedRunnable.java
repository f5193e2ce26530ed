package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.regular;

import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicDialogs;

public class PollConfirmedRunnable implements Runnable {

    private final PollSubmitCallback submitCallback;

    PollConfirmedRunnable(PollSubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void run() {
        // Re-enables the button sooner than the five second timer.
        submitCallback.controller.enableVoteButton(true);
        TectonicDialogs dialogs = TectonicDialogs.getInstance(submitCallback.controller.getHostActivity());
        dialogs.showPollConfirmedDialog(submitCallback.controller.buildVoteSummary(submitCallback.poll, submitCallback.choices));

        // mark poll as already voted in the local preferences and let the listener choose the next screen
        submitCallback.controller.markPollAsAlreadyVoted();
    }
}
