/*
 * Records which polls are completed in one persisted string set under KEY_COMPLETED_POLLS, read
 * and written through PrefsTools. Plain ids and session-scoped ids share that set: poll 42 is
 * stored as "42", and for session "s1" as "s1.42", so the two forms never match each other.
 */
package com.sybenor.android.sdk;

import co.evrato.mercury.tools.PrefsTools;

import java.util.Set;

public class TectonicStorage {

    public static final String KEY_COMPLETED_POLLS = "key_completed_polls";
    public static final String KEY_LOGS = "key_logs";

    public static boolean isPollCompleted(int pollId) {
        Set<String> completedPolls = PrefsTools.readSet(KEY_COMPLETED_POLLS);
        return completedPolls.contains(String.valueOf(pollId));
    }

    /**
     * The whole set is written back after the add, so marking the same id twice leaves only one
     * entry.
     */
    public static void markPollCompleted(int pollId) {
        Set<String> completedPolls = PrefsTools.readSet(KEY_COMPLETED_POLLS);
        completedPolls.add(String.valueOf(pollId));
        PrefsTools.writeSet(KEY_COMPLETED_POLLS, completedPolls);
    }

    public static boolean isPollCompleted(int pollId, String sessionId) {
        Set<String> completedPolls = PrefsTools.readSet(KEY_COMPLETED_POLLS);
        return completedPolls.contains(sessionId + "." + String.valueOf(pollId));
    }

    public static void markPollCompleted(int pollId, String sessionId) {
        Set<String> completedPolls = PrefsTools.readSet(KEY_COMPLETED_POLLS);
        completedPolls.add(sessionId + "." + String.valueOf(pollId));
        PrefsTools.writeSet(KEY_COMPLETED_POLLS, completedPolls);
    }

}
