/*
 * Handles a failed poll submission on the UI thread: progress and choices are reset to the first
 * question, the vote button is re-enabled, the failure is logged, and the exception goes to the
 * controller to show its error dialog.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.regular;

import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicLogManager;

public class PollErrorRunnable implements Runnable {

    private final PollSubmitCallback submitCallback;
    private final TectonicException exception;

    PollErrorRunnable(PollSubmitCallback submitCallback, TectonicException exception) {
        this.submitCallback = submitCallback;
        this.exception = exception;
    }

    @Override
    public void run() {
        submitCallback.controller.resetContestants();
        submitCallback.controller.enableVoteButton(true);
        TectonicLogManager.getInstance().logEntry("vote sent", exception.getMessage(), null);
        submitCallback.controller.handleVoteError(exception);
    }
}
