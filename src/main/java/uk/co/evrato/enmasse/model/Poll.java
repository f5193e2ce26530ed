/*
 * Holds one poll's settings and live state, with identity based on pollId alone. Server-side
 * events arrive through reveal, stop and votesBreakdown, which store their values and then notify
 * the single registered Callback. vote does not touch local state and only forwards the choice to
 * the Enmasse singleton. The plain setters change times without any notification.
 */
package uk.co.evrato.enmasse.model;

import java.util.Arrays;
import java.util.Map;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;

public class Poll {

    /**
     * Each method is invoked only after the matching fields have been written, so a listener can
     * read the new values through the getters.
     */
    public interface Callback {
        void onRevealed();
        void onStopped();
        void onVotesBreakdown();
    }

    /**
     * Only one listener is held, so registerCallback replaces any earlier one, and while it is
     * null events update fields silently.
     */
    public Callback mCallback;

    public String channel;
    public long pollId;
    public long startTime;
    public long stopTime;
    public long revealTime;
    public String param;
    public boolean requiresValidatedUser;
    public int minVoteOptions;
    public int maxVoteOptions;
    public int duration;
    public String question;
    public String[] options;
    public int correctOption;
    public int[] counters;
    public Map<String, int[]> countersPerSource;
    public Map<String, Integer> votersPerSource;
    public boolean finalBreakdown;
    public long votesBreakdownTime;

    /**
     * stopTime, revealTime, correctOption and the counter fields are not set here and keep their
     * defaults (0, false or null) until the matching event arrives.
     */
    public Poll(String channel, long pollId, long startTime, int duration, String question, String[] options, String param, boolean requiresValidatedUser, int minVoteOptions, int maxVoteOptions) {
        this.channel = channel;
        this.pollId = pollId;
        this.startTime = startTime;
        this.duration = duration;
        this.question = question;
        this.options = options;
        this.param = param;
        this.requiresValidatedUser = requiresValidatedUser;
        this.minVoteOptions = minVoteOptions;
        this.maxVoteOptions = maxVoteOptions;
    }

    /**
     * Since equals and hashCode read only pollId, an instance built from just an id compares equal
     * to a fully populated poll with the same id.
     */
    public Poll(long pollId) {
        this.pollId = pollId;
    }

    public String getChannel() {
        return channel;
    }

    public int getCorrectOption() {
        return correctOption;
    }

    /**
     * @return poll votes breakdown
     */
    public int[] getCounters() {
        return counters;
    }

    /**
     * @return poll votes breakdown per source
     */
    public Map<String, int[]> getCountersPerSource() {
        return countersPerSource;
    }

    public int getDuration() {
        return duration;
    }

    public int getMaxVoteOptions() {
        return maxVoteOptions;
    }

    public int getMinVoteOptions() {
        return minVoteOptions;
    }

    public String[] getOptions() {
        return options;
    }

    public String getParam() {
        return param;
    }

    public long getPollId() {
        return pollId;
    }

    public String getQuestion() {
        return question;
    }

    public long getRevealTime() {
        return revealTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public Map<String, Integer> getVotersPerSource() {
        return votersPerSource;
    }

    public long getVotesBreakdownTime() {
        return votesBreakdownTime;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, the same mixing
        // Long.hashCode uses.
        return (int) (pollId ^ (pollId >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Poll.class != obj.getClass()) {
            return false;
        }
        Poll poll = (Poll) obj;
        // Equal exactly when pollId matches, and because of the getClass check above, a subclass
        // instance never equals a plain Poll.
        return !(pollId != poll.pollId);
    }

    public boolean isFinalBreakdown() {
        return finalBreakdown;
    }

    public boolean isRequiresValidatedUser() {
        return requiresValidatedUser;
    }

    public void registerCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Fields are assigned before onRevealed so the listener sees the revealed option and time.
     */
    public void reveal(int correctOption, long revealTime) {
        ELog.d(Enmasse.TAG, "poll=" + pollId + " reveal correctOption=" + correctOption);
        this.correctOption = correctOption;
        this.revealTime = revealTime;
        if (mCallback != null) {
            mCallback.onRevealed();
        }
    }

    /**
     * Unlike reveal and stop, these setters fire no callback.
     */
    public void setRevealTime(long revealTime) {
        this.revealTime = revealTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void stop(long stopTime) {
        ELog.d(Enmasse.TAG, "poll=" + pollId + " stop");
        this.stopTime = stopTime;
        if (mCallback != null) {
            mCallback.onStopped();
        }
    }

    /**
     * The local counters are left unchanged here; the pollId is passed with the chosen options and
     * votes to Enmasse.getInstance().
     */
    public void vote(int[] options, int[] votes) {
        ELog.d(Enmasse.TAG, "poll=" + pollId + " vote options=" + Arrays.toString(options) + " votes=" + Arrays.toString(votes));
        Enmasse.getInstance().vote(getPollId(), options, votes);
    }

    public void votesBreakdown(int[] counters, Map<String, int[]> countersPerSource, Map<String, Integer> votersPerSource, boolean finalBreakdown, long votesBreakdownTime) {
        // The log string is built before ELog decides whether to print it, so countersPerSource
        // and votersPerSource must be non-null even when logging is off.
        ELog.d(Enmasse.TAG, "poll=" + pollId + " votesBreakdown counters=" + Arrays.toString(counters) + " countersPerSource=" + Misc.getDebugString(countersPerSource) + " votersPerSource=" + Arrays.toString(votersPerSource.entrySet().toArray()));
        this.counters = counters;
        this.countersPerSource = countersPerSource;
        this.votersPerSource = votersPerSource;
        this.finalBreakdown = finalBreakdown;
        this.votesBreakdownTime = votesBreakdownTime;
        if (mCallback != null) {
            mCallback.onVotesBreakdown();
        }
    }
}
