/*
 * Connects a Prediction element to the "Prediction" component through Quiz.Callback, with the same
 * flow as PollFragment. The launch options carry question, options, fields and fixed_duration, but
 * no vote or results. These arrive later through the replay in onJsRendered. The countdown runs
 * only for a fixed-duration prediction that is still live. The Revealed state also sends the
 * correct option.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.base.Quiz;

public class PredictionFragment extends BaseReactFragment implements Quiz.Callback {

    /**
     * Set in getSpecificLaunchOptions, which must run before onJsRendered.
     */
    public Prediction mPrediction;
    public static final String TAG = PredictionFragment.class.getSimpleName();
    public int remainingSeconds = 0;
    public CountDownTimer countDownTimer;

    @Override
    public String getMainComponentName() {
        return "Prediction";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        // The element must be a Prediction, or this cast throws ClassCastException.
        mPrediction = (Prediction) getElement();
        JsonObject json = new JsonObject();
        json.add("question", mPrediction.getQuestion());
        json.add("options", mPrediction.getOptions());
        json.add("fields", mPrediction.getCustomFields());
        json.addProperty("fixed_duration", mPrediction.hasFixedDuration());
        return json;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends a final "duration" 0 when a timer exists, then detaches the callback if the
        // element was ever loaded.
        stopCountdownTimer();
        if (mPrediction != null)
            mPrediction.registerCallback(null);
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();

        MLog.e(TAG, "onJsRendered");

        mPrediction.registerCallback(this);

        // Without a fixed duration, no timer runs and no "duration" events are sent until a state
        // change triggers stopCountdownTimer.
        if (mPrediction.hasFixedDuration() && !mPrediction.isStopped())
            startCountdownTimer();

        initVoteState();
    }

    @Override
    public void onResults() {
        send(TAG, "results", mPrediction.getResults().toString());

    }

    @Override
    public void onStateChanged(Quiz.State state) {
        // Any state change ends the countdown. Stopped sends "stopped", and Revealed sends the
        // correct option as text.
        stopCountdownTimer();
        if (state == Quiz.State.Stopped)
            send(TAG, "stopped", null);
        if (state == Quiz.State.Revealed)
            send(TAG, "revealed", String.valueOf(mPrediction.getCorrectOption()));
    }

    @Override
    public void onVote() {
        send(TAG, "voted", Arrays.toString(mPrediction.getUserVote()));
    }

    public final void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");

        // Worked example: the server is 1,000 ms ahead, publishedAt is 500 s and duration is 20.
        // Expiry is 520,000 − 1,000 = 519,000 local ms.
        long serverTimeOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        long expirationDateMillis = ((mPrediction.getPublishedAt() + mPrediction.getDuration()) * 1000L) - serverTimeOffset;
        long elementDurationLeftMillis = expirationDateMillis - System.currentTimeMillis();
        // At local time 512,300, 6,700 ms are left, and truncation gives 6 seconds. A value of
        // zero or less finishes at once.
        long totalSeconds = Math.round(elementDurationLeftMillis / 1000L);
        countDownTimer = new CountDownTimer(totalSeconds*1000L, 1*1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                int currentSeconds = (int) (millisUntilFinished / 1000L);
                // Sends "duration" only when the whole-second count changes.
                if(currentSeconds != remainingSeconds) {
                    remainingSeconds = currentSeconds;
                    send(TAG, "duration", String.valueOf(remainingSeconds));
                }
            }

            @Override
            public void onFinish() {
                send(TAG, "duration", String.valueOf(0));
            }
        }.start();
    }

    public final void stopCountdownTimer() {
        MLog.d(TAG, "stopCountdownTimer");
        if(countDownTimer != null) {
            // onFinish is called directly to send "duration" 0. The field stays set, so repeat
            // calls send 0 again.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    /**
     * Replays vote, results, stopped and revealed in that order. A prediction that is both stopped
     * and revealed sends "stopped" before "revealed".
     */
    public final void initVoteState() {
        MLog.d(TAG, "initVoteState");
        if(mPrediction.hasUserVoted())
            onVote();
        if (mPrediction.hasResults())
            onResults();
        if(mPrediction.isStopped())
            onStateChanged(Quiz.State.Stopped);
        if(mPrediction.isRevealed())
            onStateChanged(Quiz.State.Revealed);
    }


}
