/*
 * Wire constants: the klass codes marking poll create, stop, votes breakdown and reveal messages,
 * and the protocol version sent in auth.
 */
package uk.co.evrato.enmasse.core;

public class Protocol {

    public static class KLASS {
        // Poll events
        public static final String POLL_CREATE = "p";
        public static final String POLL_STOP = "stop";
        public static final String POLL_VOTES_BREAKDOWN = "fb";
        public static final String POLL_REVEAL = "reveal";
    }

    public static final int VERSION = 8;
}
