/*
 * Base for LViS tests against the show on StandInServer. The server starts once per class. Before
 * each test the show is reset, the cache dir is set, and the project's host and uuid are read from
 * the first entry of lvis.projects in the app config. That config is fetched over HTTP with a 5 s
 * timeout. The shared observer and callback write one line per call into heard, and next() takes
 * the lines in order, waiting up to 15 s. open() and subscribe() assert on the very next line, so
 * an unread line left ahead of it makes them fail.
 */
package uk.co.evrato.lvis.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.StandInServer;
import stub.server.lvis.LViSServer;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.util.Misc;
import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.model.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Sets LViS up against the stand-in show as the app does (cache dir, project from the app config), opens and
 * closes it around each test, and writes down what its observers hear, in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShowClient {

    /**
     * Ids of the show's live and vote events, as passed to event().
     */
    static final String LIVE = "9b2e4f61-0c7d-4e8a-9f13-2b3c4d5e6f22";
    static final String VOTE = "c3f5a7b9-1d2e-4f60-8a71-3c4d5e6f7a33";

    /**
     * Lines such as "onInit false", "onScheduleReinit 500", "success" or "failure null", in the
     * order the callbacks ran.
     */
    final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    /**
     * Fetched again with LViSServer.show() and reset before each test.
     */
    LViSServer show;

    final LViSObserver observer = new LViSObserver() {
        @Override
        public void onInit(boolean reinit) {
            heard.add("onInit " + reinit);
        }

        @Override
        public void onScheduleReinit(long backOffMillis) {
            heard.add("onScheduleReinit " + backOffMillis);
        }

        @Override
        public void onEventPublished(Event event) {
            heard.add("onEventPublished " + event.getName());
        }

        @Override
        public void onMessageReceived(Message message) {
            heard.add("onMessageReceived " + message);
        }

        @Override
        public void onSettingsChanged() {
            heard.add("onSettingsChanged");
        }
    };

    /**
     * Records only that the call succeeded, not its result; a test that needs the result wraps
     * this callback, as the settings test does.
     */
    final ResultCallback callback = new ResultCallback() {
        @Override
        public void onFailure(String error) {
            heard.add("failure " + error);
        }

        @Override
        public void onSuccess(Object result) {
            heard.add("success");
        }
    };

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setProject() throws Exception {
        show = LViSServer.show();
        show.reset();
        LViS.getInstance().setCacheDir(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        JsonObject project = JsonParser.parseString(Misc.httpGet("https://apps.example/fc/app/static/config-prod.json", 5000))
                .getAsJsonObject().getAsJsonObject("lvis").getAsJsonArray("projects").get(0).getAsJsonObject();
        LViS.getInstance().setProject(project.get("host").getAsString(), project.get("uuid").getAsString());
    }

    @After
    public void close() {
        // LViS is one shared instance, so each test closes it before the next test's setProject
        // and open.
        LViS.getInstance().close();
    }

    void open() throws InterruptedException {
        LViS.getInstance().open(observer);
        // reinit is false for the first init after open.
        assertEquals("onInit false", next());
    }

    void subscribe(Event event) throws InterruptedException {
        LViS.getInstance().subscribe(event, callback);
        assertEquals("success", next());
    }

    Event event(String id) {
        return LViS.getInstance().findEventById(id);
    }

    String next() throws InterruptedException {
        String next = heard.poll(15, TimeUnit.SECONDS);
        // A null after the wait means no callback came within 15 s.
        assertNotNull("nothing heard", next);
        return next;
    }
}
