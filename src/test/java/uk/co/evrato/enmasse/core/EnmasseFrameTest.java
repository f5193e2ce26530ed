/*
 * Drives the Enmasse client's frame parsing without the server sending anything. connect opens the
 * singleton against StandInServer and waits for onInit. Each test then builds a websocket text
 * frame and passes it straight to the transport's observer. The EnmasseObserver appends everything
 * it hears to one queue in arrival order: the "onInit" marker, each Message and each created Poll.
 * Tests drain that queue with the non-blocking poll, so they rely on the callbacks having run
 * before receive returns; a late callback would read as null.
 */
package uk.co.evrato.enmasse.core;

import android.net.Uri;

import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.StandInServer;
import uk.co.evrato.enmasse.EnmasseObserver;
import uk.co.evrato.enmasse.core.transport.websocket.Websocket;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Frames handed to a connected client's transport, as the server's would arrive. */
@RunWith(RobolectricTestRunner.class)
public class EnmasseFrameTest {

    /**
     * The observer adds to this queue and the tests take from it. It is a blocking queue so that
     * connect can wait on it with a timeout.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    @Before
    public void connect() throws Exception {
        StandInServer.start();
        Enmasse.getInstance().setCacheDir(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        Enmasse.getInstance().open("https://lvis.example/config/enmasse.json", new EnmasseObserver() {
            @Override
            public void onInit(boolean reinit) {
                heard.add("onInit");
            }

            @Override
            public void onScheduleReinit(long timeoutMs) {
            }

            @Override
            public void onMessageReceived(Message message) {
                heard.add(message);
            }

            @Override
            public void onPollCreated(Poll newPoll) {
                heard.add(newPoll);
            }
        });
        // poll with a timeout gives null if onInit has not come within 15 seconds. That fails this
        // assertEquals, and so every test in the class.
        assertEquals("onInit", heard.poll(15, TimeUnit.SECONDS));
    }

    @After
    public void close() {
        // Enmasse is one shared instance, so each test closes what connect opened before the next
        // test opens it again.
        Enmasse.getInstance().close();
    }

    /**
     * Each message is URI-encoded and ended by a NUL character, so the whole batch travels as one
     * frame. Uri.encode leaves no '/' or NUL unescaped: "x/a" becomes "x%2Fa" followed by NUL, so
     * a NUL only ever marks an end. The frame is handed to Websocket.getObserver() on the test's
     * own thread.
     */
    private void receive(String... messages) {
        StringBuilder frame = new StringBuilder();
        for (String message : messages) {
            frame.append(Uri.encode(message)).append('\0');
        }
        Websocket.getObserver().onMessageReceived(new TextWebSocketFrame(frame.toString()));
    }

    @Test
    public void aFrameSplitsIntoDecodedMessagesWhoseBodiesMayHoldSlashes() {
        // A message is channel/class/timestamp/body, and only the first three slashes split it, so
        // the first body keeps the slashes of its URL. The auth/ping message in the middle reaches
        // no observer: the second thing heard is already the x/other message.
        receive("l-1/news/1700000000/{\"url\":\"https://a.example/b\"}", "auth/ping/1700000001/", "x/other/1700000002/");
        Message first = (Message) heard.poll();
        assertEquals("l-1 news 1700000000 {\"url\":\"https://a.example/b\"}",
                first.getChannel() + " " + first.getKlass() + " " + first.getTimestamp() + " " + first.getBody());
        // A Message's toString joins its four parts with slashes and keeps the slash before an
        // empty body.
        assertEquals("x/other/1700000002/", heard.poll().toString());
        // The three-message frame gave exactly two callbacks.
        assertNull(heard.poll());
    }

    @Test
    public void pollMessagesCreateStopRevealAndCountThePoll() {
        // A poll body is split on '|'. The first, with only three fields, creates no poll, since
        // the single Poll heard has id 7. The second reads as id 7, start 1700000000, duration 30,
        // question "Who?", options "Ana:Ben" split on ':', and param "save". It ends with 1 as
        // requires-validated-user, then 1 and 2 as the fewest and most options a vote may take.
        // The channel, p-1, comes from the header.
        receive("p-1/p/1700000000/8|1700000000|30", "p-1/p/1700000000/7|1700000000|30|Who?|Ana:Ben|save|1|1|2");
        Poll poll = (Poll) heard.poll();
        assertNull(heard.poll());
        assertEquals("7 p-1 1700000000 30 Who? save true 1 2", poll.getPollId() + " " + poll.getChannel() + " "
                + poll.getStartTime() + " " + poll.getDuration() + " " + poll.getQuestion() + " " + poll.getParam() + " "
                + poll.isRequiresValidatedUser() + " " + poll.getMinVoteOptions() + " " + poll.getMaxVoteOptions());
        assertArrayEquals(new String[]{"Ana", "Ben"}, poll.getOptions());

        // These messages update poll 7 in place, because the asserts read the same object. fb
        // carries id|fin|source:voters|counters|time; with the single source app and its 3 voters,
        // the counters 2:1 are both app's counters and the totals. stop carries id|time and reveal
        // carries id|correct option|time.
        receive("p-1/fb/1700000005/7|fin|app:3|2:1|1700000005", "p-1/stop/1700000006/7|1700000006",
                "p-1/reveal/1700000007/7|2|1700000007");
        assertArrayEquals(new int[]{2, 1}, poll.getCounters());
        assertArrayEquals(new int[]{2, 1}, poll.getCountersPerSource().get("app"));
        assertEquals(Collections.singletonMap("app", 3), poll.getVotersPerSource());
        assertTrue(poll.isFinalBreakdown());
        assertEquals(Arrays.asList(1700000006L, 2, 1700000007L),
                Arrays.<Object>asList(poll.getStopTime(), poll.getCorrectOption(), poll.getRevealTime()));

        // Here there are two sources, web with 2 voters and app with 3. The counters 1:0:0:1 are
        // cut into runs of the poll's two options, in source order. web gets 1,0 and app gets 0,1,
        // which replaces app's earlier 2,1.
        receive("p-1/fb/1700000008/7|fin|web:2:app:3|1:0:0:1|1700000008");
        assertArrayEquals(new int[]{1, 0}, poll.getCountersPerSource().get("web"));
        assertArrayEquals(new int[]{0, 1}, poll.getCountersPerSource().get("app"));
    }
}
