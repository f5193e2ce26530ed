/*
 * Stores each poll's vote as a comma-separated list of option numbers, under a key made of a
 * prefix and the poll ID, and parses it back. Both methods are synchronized on the class, so reads
 * and writes from different threads never overlap.
 */
package uk.co.evrato.lvis.util;

import uk.co.evrato.enmasse.util.LocalStorage;

/**
 * The options this device voted for in each poll, kept in Enmasse's local storage so that they
 * survive a restart.
 */
public class VotesStorage {

    private static final String KEY_VOTE_PREFIX = "key_vote_";

    /**
     * Null when this device has not voted in the poll.
     */
    public static synchronized int[] readVote(long pollId) {
        String stored = LocalStorage.readString(KEY_VOTE_PREFIX + pollId);
        if (stored == null) {
            return null;
        }
        // An empty string is a vote with no options, which is distinct from null meaning no vote.
        // Saving [] stores an empty string and reads back as an empty array, while [3, 7] stores
        // "3,7".
        if (stored.isEmpty()) {
            return new int[0];
        }
        String[] parts = stored.split(",");
        int[] options = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            options[i] = Integer.parseInt(parts[i]);
        }
        return options;
    }

    public static synchronized void saveVote(long pollId, int[] options) {
        StringBuilder stored = new StringBuilder();
        for (int i = 0; i < options.length; i++) {
            if (i > 0) {
                stored.append(',');
            }
            stored.append(options[i]);
        }
        LocalStorage.writeString(KEY_VOTE_PREFIX + pollId, stored.toString());
    }
}
