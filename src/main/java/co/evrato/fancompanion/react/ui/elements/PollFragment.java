/*
 * Connects a RegularPoll element to a React component. getSpecificLaunchOptions caches the poll
 * and packs its question, options, fields, vote, stopped flag and results into launch JSON. In
 * onJsRendered, the fragment registers as the poll's callback, starts a one-second countdown if
 * the poll is live, and replays the current state. Callbacks become send events under TAG:
 * "results", "stopped", "voted" and "duration". getSpecificLaunchOptions must run before
 * onJsRendered, because only it sets mRegularPoll.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.GsonTools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.RegularPoll;

public class PollFragment extends BaseReactFragment implements RegularPoll.Callback {

    /**
     * Set in getSpecificLaunchOptions. Subclasses read it directly.
     */
    public RegularPoll mRegularPoll;
    public static final String TAG = PollFragment.class.getSimpleName();
    /**
     * Last whole second sent as "duration". It is not reset between timers.
     */
    public int remainingSeconds = 0;
    public CountDownTimer countDownTimer;
    public ExternalObserver externalObserver;

    @Override
    public String getMainComponentName() {
        return "Poll";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        // The element must be a RegularPoll, or this cast throws ClassCastException.
        mRegularPoll = (RegularPoll) getElement();
        JsonObject json = new JsonObject();
        json.add("question", mRegularPoll.getQuestion());
        json.add("options", mRegularPoll.getOptions());
        json.add("fields", mRegularPoll.getCustomFields());
        json.addProperty("reveal_results_mode", mRegularPoll.getRevealResultsMode());

        // With no vote, "votes" is "[]" and is_voted is false. A vote of {2} gives "[2]".
        // Arrays.toString yields a string, not a JSON array.
        int[] votes = mRegularPoll.getUserVote() == null ? new int[0]: mRegularPoll.getUserVote();
        json.addProperty("votes", Arrays.toString(votes));
        json.addProperty("is_voted", mRegularPoll.getUserVote() != null ? true : false);
        json.addProperty("stopped", mRegularPoll.isStopped());

        JsonElement results = mRegularPoll.getResults();
        // Results are added only if they are present and hasResults agrees. They are parsed again
        // from their text form.
        if (results != null && mRegularPoll.hasResults()) {
            json.add("results", GsonTools.getJsonParser().parse(results.toString()));
        }
        return json;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stopCountdownTimer sends a final "duration" 0 before cancelling. The null check covers a
        // view destroyed before the launch options were built.
        stopCountdownTimer();
        if (mRegularPoll != null) {
            mRegularPoll.registerCallback(null);
        }
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();

        MLog.e(TAG, "onJsRendered");

        // Registering before initVoteState means live changes arrive through the same methods that
        // the replay uses.
        mRegularPoll.registerCallback(this);

        // A poll that is already stopped gets no timer.
        if (!mRegularPoll.isStopped())
            startCountdownTimer();

        initVoteState();
    }

    @Override
    public void onResults() {
        // Sends the whole results JSON as text. Subclasses call this first and then add their own
        // events.
        send(TAG, "results", mRegularPoll.getResults().toString());
    }

    @Override
    public void onStateChanged(RegularPoll.State state) {
        // Any state change ends the countdown and sends "duration" 0. Only Stopped sends "stopped"
        // and tells externalObserver, if one is set.
        stopCountdownTimer();
        if (state == RegularPoll.State.Stopped) {
            send(TAG, "stopped", null);

            if (externalObserver != null)
                externalObserver.onElementStopped();
        }

    }

    @Override
    public void onVote() {
        send(TAG, "voted", Arrays.toString(mRegularPoll.getUserVote()));
    }

    public final void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");

        // Worked example: the server is 1,500 ms ahead, publishedAt is 1000 s and duration is 30.
        // Expiry becomes 1,030,000 − 1,500 = 1,028,500 local ms.
        long serverTimeOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        long expirationDateMillis = ((mRegularPoll.getPublishedAt() + mRegularPoll.getDuration()) * 1000L) - serverTimeOffset;
        // At local time 1,020,000 this leaves 8,500 ms.
        long elementDurationLeftMillis = expirationDateMillis - System.currentTimeMillis();
        // Long division already truncates 8,500 to 8, so Math.round changes nothing. A passed
        // expiry gives zero or less, which CountDownTimer finishes at once.
        long totalSeconds = Math.round(elementDurationLeftMillis / 1000L);
        countDownTimer = new CountDownTimer(totalSeconds*1000L, 1*1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                int currentSeconds = (int) (millisUntilFinished / 1000L);
                // Ticks need not land on whole seconds, so "duration" is sent only when the
                // whole-second count changes.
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
            // Calling onFinish directly sends "duration" 0. The field is not cleared, so each
            // later call sends 0 again.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    /**
     * Replays vote, then results, then stopped through the callback methods, so the component gets
     * the same events it would have received live.
     */
    public final void initVoteState() {
        MLog.d(TAG, "initVoteState");
        if(mRegularPoll.hasUserVoted())
            onVote();
        if (mRegularPoll.hasResults())
            onResults();
        if(mRegularPoll.isStopped())
            onStateChanged(RegularPoll.State.Stopped);
    }


    /**
     * Optional listener, told only when the poll reaches Stopped, either live or through the
     * replay.
     */
    public interface ExternalObserver {
        void onElementStopped();
    }

}
