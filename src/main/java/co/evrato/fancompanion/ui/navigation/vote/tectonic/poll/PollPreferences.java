/*
 * Records, per poll and poll service, whether the user has voted, in a private SharedPreferences
 * file reached through one lazily created shared instance. Reads and writes build the same key
 * from both ids, so a vote saved under one service id is not seen under another.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import co.evrato.fancompanion.RMApplication;

public class PollPreferences {

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    public static PollPreferences instance;

    public SharedPreferences preferences;
    public String serviceIdKeyPrefix = "voteStateForPollServiceId:";
    public String pollIdKeyPrefix = "voteStateForPollId:";
    /**
     * Built once in the constructor and reused by every save.
     */
    public SharedPreferences.Editor editor;

    public PollPreferences(Context context) {
        this.preferences = context.getSharedPreferences("pollVotesState", Context.MODE_PRIVATE);
        this.editor = createEditor();
    }

    public final SharedPreferences.Editor createEditor() {
        return this.preferences.edit();
    }

    public static PollPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new PollPreferences(context);
        }

        return instance;
    }

    public boolean isUserAlreadyVotedForPollId(@NonNull String pollId, String pollServiceId) {
        // Example: service id "7" and poll id "42" give
        // voteStateForPollServiceId:7voteStateForPollId:42; a null service id is joined as the
        // text null. Unsaved keys read as false.
        final String SUFFIX = serviceIdKeyPrefix + pollServiceId + pollIdKeyPrefix + pollId;
        boolean isViewed = preferences.getBoolean(SUFFIX, false);
        Log.d(RMApplication.TAG, "isUserAlreadyVotedForPollId with pollId " + pollId + ", with state isVoted " + isViewed);
        return isViewed;
    }

    public void saveVoteStateForPollViaId(@NonNull String pollId, String pollServiceId, boolean isVoted) {
        final String SUFFIX = serviceIdKeyPrefix + pollServiceId + pollIdKeyPrefix + pollId;

        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following read already sees the new state.
        editor.putBoolean(SUFFIX, isVoted).apply();
        Log.d(RMApplication.TAG, "saveVoteStateForPollViaId with pollId " + pollId + ", with state isVoted " + isVoted);
    }


}
