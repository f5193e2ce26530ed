/*
 * Checks that DelayMessageQueue holds each message until its time plus the set delay has passed on
 * LViS's server clock, and that it moves the times it hands on by that delay. The queue's two
 * callbacks write one line per message into out. The "create" callback also notes the server time
 * at which that message left. The test reads out with timeouts, so a message that leaves too late
 * fails the poll.
 */
package uk.co.evrato.lvis.util;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DelayMessageQueueTest {

    private final BlockingQueue<String> out = new LinkedBlockingQueue<>();
    /**
     * Written from the queue's callback and read on the test thread, hence volatile.
     */
    private volatile long createdAt;

    private final DelayMessageQueue queue = new DelayMessageQueue() {
        @Override
        public void onDelayedMessage(Message message) {
            if (message.getKlass().equals("create")) {
                createdAt = LViS.getInstance().getServerTime();
            }
            out.add(message.getKlass() + " " + message.getBody());
        }

        @Override
        public void onDelayedPollMessage(String pollType, Poll poll) {
            out.add(pollType + " " + poll.getPollId() + " from " + poll.getStartTime());
        }
    };

    @After
    public void stop() {
        // The queue is stopped, and LViS, whose getServerTime both the test and the callback read,
        // is closed after each run.
        queue.stop();
        LViS.getInstance().close();
    }

    private static Message message(String klass, String body) {
        return new Message.Builder().header("l-1", klass).body(body).build();
    }

    @Test
    public void messagesLeaveInOrderOnceTheirTimePlusTheDelayHasCome() throws Exception {
        queue.setDelay(1000);
        queue.start();
        long now = LViS.getInstance().getServerTime() / 1000;
        // With a 1000 ms delay, eoc carries no time and comes out first. The poll, which started
        // at now-5, is already due and comes out with its start moved 1 s, to now-4. create,
        // published at now+1, waits until now+2, and both its published_at and updated_at are
        // moved 1 s.
        queue.add(new DelayMessage(message("create", "{\"published_at\":" + (now + 1) + ",\"updated_at\":" + now + "}")));
        queue.add(new DelayMessage(message("eoc", "")));
        Poll poll = new Poll(7);
        poll.setStartTime(now - 5);
        queue.add(new DelayMessage("p", poll));

        assertEquals("eoc ", out.poll(1, TimeUnit.SECONDS));
        assertEquals("p 7 from " + (now - 4), out.poll(1, TimeUnit.SECONDS));
        String created = out.poll(4, TimeUnit.SECONDS);
        // Only the start of the body is checked because the forwarded body holds more fields after
        // updated_at.
        assertTrue(created, created.startsWith("create {\"published_at\":" + (now + 2) + ",\"updated_at\":" + (now + 1) + ","));
        // create left no earlier than its published time plus the delay, (now+1+1) s, given here
        // in milliseconds.
        assertTrue(createdAt >= (now + 2) * 1000);
    }
}
