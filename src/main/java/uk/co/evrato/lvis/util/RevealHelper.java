/*
 * Decides from the reveal mode whether results are shown: vote needs a vote or a stop, close needs
 * a stop, event_end and manual always show, and never hides them.
 */
package uk.co.evrato.lvis.util;

public class RevealHelper {

    public static boolean areResultsRevealed(String revealResultMode, boolean didVote, boolean didStop) {
        // Stays false for modes not listed; a null mode throws NullPointerException at the switch.
        boolean areRevealed = false;

        // Results revealed or not according to the reveal_results_mode.
        switch (revealResultMode) {
            case "vote":
                areRevealed = didVote || didStop;
                break;
            case "close":
                areRevealed = didStop;
                break;
            case "event_end":
            case "manual":
                areRevealed = true;
                break;
            case "never":
                areRevealed = false;
                break;
            default:
                break;
        }

        return areRevealed;
    }
}
