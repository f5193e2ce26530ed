/*
 * Checks the Live tab across the show's states: no live event, a countdown to one and its zero
 * state, the current element, a live poll, an SSTO overlay and the offline banner. Tests open the
 * tab through openLiveTab, which other test classes also call, and change the show through the
 * shared LViSServer with publishEvent, publish, revoke and stopPoll. Expected texts come from the
 * show's settings file through setting. JavaScript calls are simulated with device.js, and what
 * the app sends back is checked with jsGets. closeShow quits the device, closes LViS and then
 * resets the show.
 */
package co.evrato.fancompanion.ui.navigation.live;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stub.server.Show;
import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import co.evrato.fancompanion.util.PointsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The live tab from the start: what it shows before, between and during the show's live event. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

    /**
     * The live event's id; element ids are ELEMENT followed by one digit, as in ELEMENT + 3.
     */
    static final String LIVE = "9b2e4f61-0c7d-4e8a-9f13-2b3c4d5e6f22";
    static final String ELEMENT = "1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c0";

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();

    @After
    public void closeShow() {
        device.quit();
        LViS.getInstance().close();
        show.reset();
    }

    @Test
    public void countsDownToTheNextLiveEventThenShowsItsZeroState() throws Exception {
        openWithoutTheLiveEvent();
        // With 12 as the second argument, the countdown shown must lie between 1 and 12 seconds,
        // as the checks below require.
        show.publishEvent(LIVE, 12L);
        see(setting("countdown_title"), 10);
        String countdown = null;
        // The last visible text shaped 00:00:SS is taken as the countdown; substring(6) reads its
        // seconds, so 00:00:09 gives 9.
        for (String text : device.visibleTexts()) {
            countdown = text.matches("00:00:\\d\\d") ? text : countdown;
        }
        assertNotNull(countdown);
        int seconds = Integer.parseInt(countdown.substring(6));
        assertTrue(countdown, seconds > 0 && seconds <= 12);

        // The zero title is awaited for the seconds left plus five of slack; by then the countdown
        // title is gone and the fragment's background image has a drawable.
        see(setting("countdown_zero_title"), seconds + 5);
        assertTrue(device.visibleTexts().contains(setting("countdown_zero_subtitle")));
        assertFalse(device.visibleTexts().contains(setting("countdown_title")));
        device.waitSeconds(0.5);
        assertNotNull(((ImageView) ((HomeActivity) device.top()).getLiveFragment().getView().findViewById(R.id.background)).getDrawable());
    }

    @Test
    public void withNoLiveEventSaysSoThenShowsTheCurrentElementOnceTheEventIsOn() throws Exception {
        openWithoutTheLiveEvent();
        assertTrue(device.visibleTexts().contains(setting("no_tx_subtitle")));

        // With null instead of a number, no countdown shows: the tab moves straight to the event's
        // newest element.
        show.publishEvent(LIVE, null);
        // the newest element: the prediction; when it goes, no other element the tab shows
        see("Prediction", 10);
        assertFalse(device.visibleTexts().contains(setting("no_tx_title")));
        // ELEMENT + 3 is the prediction; revoking it leaves the tab in its zero state.
        show.revoke(LIVE, ELEMENT + 3);
        see(setting("countdown_zero_title"), 10);
        device.waitSeconds(1);
        List<String> texts = device.visibleTexts();
        assertTrue(texts.contains(setting("countdown_zero_subtitle")));
        assertFalse(texts.contains("Prediction"));
    }

    /** A live poll: the vote goes over Enmasse, the stand-in's tally comes back; stop reaches the screen; points count. */
    @Test
    public void aLivePollSendsTheVoteAndShowsTheTallyThenTheStop() throws Exception {
        openLiveTab(device);
        show.publish(LIVE, ELEMENT + 6);
        see("Swing", 10);
        // The poll page reports a live render and a vote with payload [1]. The app must then send
        // voted with [1, 1], and later results giving the second option the single vote at 100
        // percent.
        device.js("onJsRendered", "{\"is_live\":true}");
        device.js("onVote", "{\"is_live\":true,\"payload\":[1]}");
        jsGets("voted", "[1, 1]", 5);
        jsGets("results", "[{\"votes\":0,\"percentage\":0},{\"votes\":1,\"percentage\":100}]", 10);
        // Stopping poll 3103 on the show must reach the page as stopped with a null payload.
        show.stopPoll(3103);
        jsGets("stopped", "null", 10);

        // These calls add to the live event's counters that PointsHelper reads back: one
        // interaction and 5 points.
        device.js("onInteractionIncrease", "{\"is_live\":true}");
        device.js("onScoreIncrease", "{\"is_live\":true,\"payload\":[5]}");
        Event live = LViS.getInstance().findEventById(LIVE);
        assertEquals(1, PointsHelper.getInteractions(live));
        assertEquals(5, PointsHelper.getPoints(live));
    }

    /** The show sends an SSTO element: its page opens in the overlay over the live element, until the show revokes it. */
    @Test
    public void anSstoElementOpensItsPageOverTheLiveScreen() throws Exception {
        openLiveTab(device);
        see("Prediction", 10);
        show.publish(LIVE, ELEMENT + 8);
        LiveFragment live = ((HomeActivity) device.top()).getLiveFragment();
        WebView page = null;
        // The overlay's web view appears asynchronously, so it is polled for up to 100 × 0.1 s.
        for (int i = 0; i < 100 && page == null; i++) {
            device.waitSeconds(0.1);
            page = live.getView().findViewById(R.id.ssto_fragment_container).findViewById(R.id.webview);
        }
        assertNotNull(page);
        // its page (https://web.example/pages/ssto-vote) shows
        assertTrue(device.waitForText("The lines are open: vote for your favourite act.", 10));
        show.revoke(LIVE, ELEMENT + 8);
        ViewGroup overlay = live.getView().findViewById(R.id.ssto_fragment_container);
        // After the revoke, the overlay container must empty within about ten seconds.
        for (int i = 0; i < 100 && overlay.getChildCount() > 0; i++) {
            device.waitSeconds(0.1);
        }
        assertEquals(0, overlay.getChildCount());
    }

    /** Off the network the show's connection drops: the banner counts down to the next try and goes once it is back. */
    @Test
    public void offTheNetworkTheBannerCountsDownUntilTheShowIsBack() throws Exception {
        openLiveTab(device);
        device.waitSeconds(2);
        device.network(false);
        // The template's {countdown} is filled with the countdown string, its dots are escaped and
        // {seconds} becomes \d+, giving a pattern that matches the banner at any second.
        String template = setting("theme_localizable_reconnection_template_string");
        String countdown = template.replace("{countdown}", setting("theme_localizable_reconnection_countdown_string"))
                .replace(".", "\\.").replace("{seconds}", "\\d+");
        assertTrue(device.visibleTexts().toString(), Auth0VoteTest.waitFor(device,
                () -> device.visibleTexts().stream().anyMatch(text -> text.matches(countdown))));
        // the banner, whatever it says (the countdown or the retry), goes once the show is back
        String banner = template.substring(0, template.indexOf('{'));
        device.network(true);
        assertTrue(Auth0VoteTest.waitFor(device, () -> device.visibleTexts().stream().noneMatch(text -> text.startsWith(banner))));
    }

    /** Waits until the app has emitted this event to JS with this payload (JSON; "null" for none). */
    private void jsGets(String name, String payload, double seconds) {
        // Runs seconds × 10 rounds of 0.1 s, scanning every event sent to JS in each round. Each
        // value is parsed as JSON and its payload compared as a JSON tree, so "[1, 1]" matches
        // [1,1] whatever the spacing.
        for (int i = 0; i < seconds * 10; i++) {
            for (Map.Entry<String, Object> event : device.jsEvents()) {
                JsonElement sent = JsonParser.parseString(event.getValue().toString()).getAsJsonObject().get("payload");
                if (event.getKey().equals(name) && sent.equals(JsonParser.parseString(payload))) {
                    return;
                }
            }
            device.waitSeconds(0.1);
        }
        // On timeout, the message lists every event that was sent, to show what came instead.
        throw new AssertionError("no " + name + " " + payload + " in " + device.jsEvents());
    }

    private void see(String text, double seconds) {
        // Fails with the visible texts in the message, to show what was on screen instead.
        assertTrue(text + " not in " + device.visibleTexts(), device.waitForText(text, seconds));
    }

    /** The live tab, the show having no live event listed: the "no events" screen, the app settled on the show. */
    private void openWithoutTheLiveEvent() throws Exception {
        // Withdrawn before the app starts, so the tab finds no live event and shows its "no
        // events" screen.
        show.withdrawEvent(LIVE);
        openLiveTab(device);
        see(setting("no_tx_title"), 10);
        device.waitSeconds(1);
    }

    /**
     * Package-visible for other test classes. The buzzer popup is dismissed if it shows within 20
     * seconds, and the Live tab is tapped either way.
     */
    static void openLiveTab(Device device) {
        device.start();
        // the latest feed's buzzer promotion pops up over the home screen first
        if (device.waitForText("Not now", 20)) {
            device.tap("\"Not now\"");
        }
        device.tap("\"Live\"");
    }

    /**
     * Reads the key from the all object of lvis/settings.json on each call, so expected texts come
     * from that file rather than being repeated in the tests.
     */
    static String setting(String key) throws Exception {
        JsonObject all = JsonParser.parseString(Show.read("lvis/settings.json")).getAsJsonObject().getAsJsonObject("all");
        return all.get(key).getAsString();
    }
}
