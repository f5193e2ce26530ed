package uk.co.evrato.enmasse.util;

/**
 * Exponential backoff that starts at 500 ms, grows by a factor of 1.5 on each failure and is
 * capped at 10 s.
 */
public final class Backoff {

    /**
     * Static, so a change applies to every instance.
     */
    public static float multiplier = 1.5f;
    public static long maxBackoff = 10 * 1000;

    public long backoff = 500;

    public long getBackoff() {
        return backoff;
    }

    /**
     * Reset backoff.
     */
    public void reset() {
        backoff = 500;
    }

    /**
     * Called after failed attempt.
     */
    public void trackFailure() {
        // Example: 500, 750, 1125, 1687, 2530 and so on, until it is held at 10000.
        backoff = (long) Math.min(backoff * multiplier, maxBackoff);
    }

    /**
     * Called after successful attempt.
     * Resets backoff.
     */
    public void trackSuccess() {
        backoff = 500;
    }
}
