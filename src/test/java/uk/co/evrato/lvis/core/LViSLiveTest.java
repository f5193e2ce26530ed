/*
 * Checks an event subscription. Elements already published come back in the event's history,
 * including one published before the client opened. Elements published or revoked afterwards reach
 * the Event.Callback, which records only those two kinds of change in heard, and next() reads them
 * back in order.
 */
package uk.co.evrato.lvis.core;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

import static org.junit.Assert.assertEquals;

public class LViSLiveTest extends ShowClient {

    /**
     * The id lacks its last digit; each use appends one digit from 1 to 5 to make a distinct
     * element id.
     */
    private static final String ELEMENT = "1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c0";

    @Test
    public void subscribingBringsTheHistoryAndTheLiveSnapshotThenLiveChanges() throws Exception {
        // Published before open, so element 4 must arrive with the subscription's snapshot rather
        // than as a live change.
        show.publish(LIVE, ELEMENT + 4);
        open();
        Event live = event(LIVE);
        live.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {
            }

            @Override
            public void onStateChanged(Event.State state) {
            }

            @Override
            public void onElementPublished(Element element) {
                heard.add("published " + element.getId());
            }

            @Override
            public void onElementUpdated(Element element) {
            }

            @Override
            public void onElementRevoked(Element element) {
                heard.add("revoked " + element.getId());
            }
        });
        // subscribe fails unless "success" is the next thing heard, so no element change may be
        // recorded before it.
        subscribe(live);
        List<String> history = new ArrayList<>();
        for (Element element : live.getHistory()) {
            history.add(element.getId());
        }
        // the quiz and the prediction count once their polls have come on the poll channel
        assertEquals(Arrays.asList(ELEMENT + 1, ELEMENT + 2, ELEMENT + 3, ELEMENT + 4), history);

        show.publish(LIVE, ELEMENT + 5);
        // next() waits up to 15 s for the change to come in over the live channel.
        assertEquals("published " + ELEMENT + 5, next());
        show.revoke(LIVE, ELEMENT + 5);
        assertEquals("revoked " + ELEMENT + 5, next());
    }
}
