/*
 * Checks that opening LViS loads the project's events sorted by start, and that getServerTime
 * follows the show's clock rather than the device's. The ShowClient base supplies the project, the
 * observer and open.
 */
package uk.co.evrato.lvis.core;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.evrato.lvis.model.Event;

import static org.junit.Assert.assertEquals;

public class LViSEventsTest extends ShowClient {

    @After
    public void resetClock() {
        // The show's offset is moved only for this test; setting it back keeps later tests on the
        // device's clock.
        show.setClockOffset(0);
    }

    @Test
    public void openReceivesTheProjectsEventsOnTheServersClock() throws Exception {
        show.setClockOffset(3600);
        open();
        List<String> types = new ArrayList<>();
        for (Event event : LViS.getInstance().getAllEvents()) {
            types.add(event.getCustomFields().get("event_type").getAsString());
        }
        // the show's events by start: three older latest events, then the latest, live and vote events
        assertEquals(Arrays.asList("latest", "latest", "latest", "latest", "live", "vote"), types);
        // The offset is in seconds and the client's time in milliseconds; 1.5 s of slack covers
        // the round trip.
        assertEquals(System.currentTimeMillis() + 3600 * 1000, LViS.getInstance().getServerTime(), 1500);
    }
}
