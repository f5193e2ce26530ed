/*
 * Connects a Trivia element to the "Quiz" component through Quiz.Callback. Launch options carry
 * only question, options and fields. In onJsRendered, the fragment registers as callback, starts a
 * one-second countdown whenever the trivia is not stopped, and replays vote, results, stopped and
 * revealed. Callbacks become send events under TAG. getSpecificLaunchOptions must run first,
 * because only it sets trivia.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.Quiz;

public class QuizQuestionFragment extends BaseReactFragment implements Quiz.Callback {

    /**
     * Set in getSpecificLaunchOptions and read by every other method.
     */
    public Trivia trivia;
    public static final String TAG = QuizQuestionFragment.class.getSimpleName();
    public int remainingSeconds = 0;
    public CountDownTimer countDownTimer;

    @Override
    public String getMainComponentName() {
        return "Quiz";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        // The element must be a Trivia, or this cast throws ClassCastException.
        trivia = (Trivia) getElement();
        JsonObject json = new JsonObject();
        json.add("question", trivia.getQuestion());
        json.add("options", trivia.getOptions());
        json.add("fields", trivia.getCustomFields());
        return json;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdownTimer();
        if (trivia != null)
            trivia.registerCallback(null);
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();

        MLog.e(TAG, "onJsRendered");

        trivia.registerCallback(this);

        // Unlike PredictionFragment, there is no fixed-duration check. Any live trivia gets a
        // timer.
        if (!trivia.isStopped())
            startCountdownTimer();

        initVoteState();
    }

    @Override
    public void onResults() {
        send(TAG, "results", trivia.getResults().toString());

    }

    @Override
    public void onStateChanged(Quiz.State state) {
        // Any state change ends the countdown. Stopped sends "stopped", and Revealed sends the
        // correct option as text.
        stopCountdownTimer();
        if (state == Quiz.State.Stopped)
            send(TAG, "stopped", null);
        if (state == Quiz.State.Revealed)
            send(TAG, "revealed", String.valueOf(trivia.getCorrectOption()));
    }

    @Override
    public void onVote() {
        send(TAG, "voted", Arrays.toString(trivia.getUserVote()));
    }

    public final void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");

        // Worked example: the server is 3,000 ms behind, giving an offset of −3,000. publishedAt
        // 100 s plus duration 15 gives 115,000 ms, which becomes 118,000 local ms.
        long serverTimeOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        long expirationDateMillis = ((trivia.getPublishedAt() + trivia.getDuration()) * 1000L) - serverTimeOffset;
        long elementDurationLeftMillis = expirationDateMillis - System.currentTimeMillis();
        // At local time 110,500, 7,500 ms are left, and truncation gives 7 seconds. A value of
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
            // Sends "duration" 0 directly before cancelling. The field stays set, so repeat calls
            // send 0 again.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    /**
     * Replays vote, results, stopped and revealed in that order, through the same methods that
     * live callbacks use.
     */
    public final void initVoteState() {
        MLog.d(TAG, "initVoteState");
        if(trivia.hasUserVoted())
            onVote();
        if (trivia.hasResults())
            onResults();
        if(trivia.isStopped())
            onStateChanged(Quiz.State.Stopped);
        if(trivia.isRevealed())
            onStateChanged(Quiz.State.Revealed);
    }


}
