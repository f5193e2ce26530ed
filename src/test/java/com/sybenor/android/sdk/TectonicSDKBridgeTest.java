/*
 * Tests TectonicSDKBridge against the stub service, as a screen would use it. The Screen receives
 * sticky connection events through EventBus, and each Result queues one success or error. pump()
 * acts out Android's service handling: it builds one TecService, feeds it every start intent and
 * destroys it on a stop, then runs the main looper. await() repeats pump until a value is ready,
 * so every wait also moves the service along. setUp clears sticky events and the SDK singleton so
 * tests start apart.
 */
package com.sybenor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sybenor.android.sdk.event.TectonicConnectionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import stub.server.StandInServer;
import stub.server.tectonic.Tectonic;

/** The SDK as the app calls it, against the stand-in Tectonic service (service ID 1 from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class TectonicSDKBridgeTest {

    /** Attaches to the SDK the way the vote screen does. */
    public static class Screen {
        /**
         * Events are kept in arrival order. The subscription is sticky, so registering also
         * delivers the last connection event already posted.
         */
        final List<TectonicConnectionEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onTectonicConnectionChange(TectonicConnectionEvent event) {
            events.add(event);
        }
    }

    /**
     * One queue takes either the success value or the TectonicException, so a test can await both
     * and cast to the one it expects.
     */
    class Result extends TectonicSDK.Callback<JSONObject> {
        final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(JSONObject value) {
            got.add(value);
        }

        @Override
        public void onError(TectonicException error) {
            got.add(error);
        }

        Object await() throws InterruptedException {
            // Waits through the outer await, so the service keeps being pumped while the answer is
            // awaited.
            return TectonicSDKBridgeTest.this.await(got::poll);
        }
    }

    private final Screen screen = new Screen();
    private Application app;
    private TectonicSDKBridge bridge;
    private ServiceController<TecService> service;
    private int startId;

    @Before
    public void setUp() {
        StandInServer.start();
        // A sticky event or SDK instance left by an earlier test would make attach report an old
        // connection at once.
        EventBus.getDefault().removeAllStickyEvents();
        TectonicSDK.instance = null;
        app = RuntimeEnvironment.getApplication();
        bridge = TectonicSDKBridge.getInstance(app);
    }

    @After
    public void tearDown() {
        // Pumping after detach lets a stop request, if one was made, destroy the service before
        // the next test.
        bridge.detach(screen);
        pump();
    }

    /** What Android does with the SDK's service intents: one TecService gets each start, a stop destroys it. */
    private void pump() {
        // A stop is handled before new starts, and only one stop per pump. A start that comes
        // after it then creates a fresh service.
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        // Every queued start goes to the same service instance, created on the first start. Start
        // ids count up from 1 across the test.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(TecService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs the main looper, so posted callbacks and EventBus main-thread deliveries reach
        // Screen and the Results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T await(Supplier<T> what) throws InterruptedException {
        // Tries every 20 ms for up to 20 s. A null from the supplier means not ready yet.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            pump();
            T t = what.get();
            if (t != null) {
                return t;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The vars of the screen's last connection event, null unless it tells of a connection. */
    private JSONObject connectedVars() {
        // Only the latest event counts, so a connect followed by a disconnect gives null.
        TectonicConnectionEvent last = screen.events.isEmpty() ? null : screen.events.get(screen.events.size() - 1);
        return last != null && last.isConnected() ? last.getVars() : null;
    }

    private JSONObject attach() throws InterruptedException {
        bridge.attach(screen);
        return await(this::connectedVars);
    }

    @Test
    public void attachConnectsAndDeliversTheVars() throws Exception {
        JSONObject vars = attach();

        // Reads the contestant at index 1 and the text of question 1 in poll 1 from the vars
        // delivered on connect.
        assertEquals("The Brass Owls", vars.getJSONObject("primaryVote").getJSONArray("contestants").getJSONObject(1).getString("name"));
        assertEquals("Which act should open the final?",
                vars.getJSONObject("polls").getJSONObject("1").getJSONObject("questions").getJSONObject("1").getString("text"));
        assertFalse(vars.getJSONObject("userAccount").getBoolean("authenticated"));
        assertTrue(bridge.isConnected());
    }

    @Test
    public void varUpdateReachesTheListenerWhoseKeyMatches() throws Exception {
        attach();
        Result primaryVote = new Result(), polls = new Result(), maxFreeVotes = new Result();
        bridge.addListener("primaryVote.*", primaryVote);
        bridge.addListener("polls.*", polls);
        bridge.addListener("maxFreeVotes", maxFreeVotes);

        // Changes a var on service 1. The finally block puts it back, because the stub's vars
        // outlive this test.
        Tectonic.set(1, "primaryVote.voteOpen", false);
        try {
            // A listener gets a JSON object keyed by the full dotted name of the var that changed.
            assertFalse(((JSONObject) primaryVote.await()).getBoolean("primaryVote.voteOpen"));
            Result vars = new Result();
            bridge.getVars(vars);
            assertFalse(((JSONObject) vars.await()).getJSONObject("primaryVote").getBoolean("voteOpen"));
            // Neither polls.* nor the exact key maxFreeVotes matches primaryVote.voteOpen, so
            // those queues stay empty.
            assertTrue(polls.got.isEmpty());
            assertTrue(maxFreeVotes.got.isEmpty());
        } finally {
            Tectonic.set(1, "primaryVote.voteOpen", true);
        }
    }

    @Test
    public void loginIsRefused() throws Exception {
        attach();
        String licensed = "0|1234|co.evrato.fancompanion|1|user|1600000000000";
        Result login = new Result();

        // The licence string is Base64-encoded from its UTF-8 bytes and sent with the signature
        // value as given.
        bridge.login(Base64.getEncoder().encodeToString(licensed.getBytes(StandardCharsets.UTF_8)), "c2lnbmF0dXJl", login);

        assertEquals(515, ((TectonicException) login.await()).getErrorCode());
    }

    @Test
    public void voteWithoutAccountAnswersRegisterError() throws Exception {
        attach();
        Result vote = new Result();

        bridge.vote(1, 1, vote);

        TectonicException error = (TectonicException) vote.await();
        assertEquals(515, error.getErrorCode());
        assertEquals("Not registered: sign in first (515)", error.getMessage());
        // A refused vote comes back as an error while the connection stays up.
        assertTrue(bridge.isConnected());
    }

    @Test
    public void questionIsStoredByTheService() throws Exception {
        attach();
        Result sent = new Result();

        bridge.question("Ann", "ann@mail.example", "0123", "Why can't I vote?", "https://logs.example/1.json", sent);

        assertTrue(((JSONObject) sent.await()).getBoolean("success"));
        // The service's stored questions for service 1. The question just sent must be the last
        // one.
        List<JSONObject> questions = Tectonic.questions(1);
        assertEquals("Why can't I vote?", questions.get(questions.size() - 1).getString("question"));
    }

    @Test
    public void engineErrorDisconnectsAndReconnects() throws Exception {
        attach();
        // Cleared so that the first event after the failing call is the disconnect.
        screen.events.clear();
        Result buy = new Result();

        // Calling FN_BUY with null arguments must fail in the engine with JS_RUNTIME_ERROR.
        bridge.exec(TectonicSDK.FN_BUY, null, buy);

        assertEquals(TectonicException.JS_RUNTIME_ERROR, ((TectonicException) buy.await()).getErrorCode());
        // The first new event must report a disconnect. The bridge must then connect again on its
        // own.
        assertFalse(await(() -> screen.events.isEmpty() ? null : screen.events.get(0)).isConnected());
        await(this::connectedVars);
        assertTrue(bridge.isConnected());
    }

    @Test
    public void settingsAppNotInstalledIsToldToTheUser() {
        // With no settings app installed, the call only shows a toast and starts no service.
        TectonicSettingsManager.openTectonicSettingsApp(Robolectric.buildActivity(Activity.class).setup().get(), 33);

        assertEquals("Please install Tectonic Settings app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
