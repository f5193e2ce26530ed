/*
 * Receives the SDK's reply to a poll submission and hands it to the host Activity's UI thread,
 * posting a PollErrorRunnable on failure or a PollConfirmedRunnable on success.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.regular;

import android.app.Activity;

import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.mercury.MLog;

import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicSDK;

import org.json.JSONObject;

class PollSubmitCallback extends TectonicSDK.Callback<JSONObject> {
    /**
     * Controller, poll and choices are kept exactly as they were sent, so the posted runnables can
     * reach the controller and build the confirmation summary from the submitted data.
     */
    final RegularPollController controller;
    final PollObject poll;
    final JSONObject choices;

    PollSubmitCallback(RegularPollController controller, PollObject poll, JSONObject choices) {
        this.controller = controller;
        this.poll = poll;
        this.choices = choices;
    }

    @Override
    public void onError(final TectonicException exception) {
        MLog.d(RegularPollController.TAG, "vote onError error=" + exception.getMessage());
        final Activity ctx = controller.getHostActivity();
        ctx.runOnUiThread(new PollErrorRunnable(this, exception));
    }

    @Override
    public void onSuccess(JSONObject object) {
        MLog.d(RegularPollController.TAG, "vote onSuccess result=" + object);
        final Activity ctx = controller.getHostActivity();
        ctx.runOnUiThread(new PollConfirmedRunnable(this));
    }
}
