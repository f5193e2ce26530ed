/*
 * Checks that when the show drops its sockets, the client reports a 500 ms reconnect backoff and
 * then a fresh init flagged as a reinit.
 */
package uk.co.evrato.lvis.core;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LViSReconnectTest extends ShowClient {

    @Test
    public void aDroppedSocketIsReopenedAfterTheFirstBackoff() throws Exception {
        open();
        show.dropSockets();
        assertEquals("onScheduleReinit 500", next());
        assertEquals("onInit true", next());
    }
}
