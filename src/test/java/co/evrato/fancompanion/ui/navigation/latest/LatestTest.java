/*
 * Exercises the Latest tab end to end on a 640dp-high screen: paging through the feed grid,
 * opening element screens, the contestant filter and the promote-buzzer popup. Tests start past
 * the popup, look up the grid by id in the top activity and swipe it until a text shows, recording
 * which view-holder classes appeared on the way. They drive the show through the shared
 * LViSServer, publishing and revoking elements on the LATEST event. Outcomes are read from visible
 * texts, intents sent out of the app, the ContentTracker and React Native's event emitter.
 * closeShow quits the device, clears the show and closes LViS after each test.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.services.fcm.PushTest;
import co.evrato.fancompanion.ui.PlayerLayerActivity;
import co.evrato.fancompanion.ui.navigation.latest.grid.OtherViewHolder;

import com.facebook.react.ReactApplication;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.server.lvis.LViSServer;
import stub.server.tracker.ContentTracker;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Latest tab from the start (a 640dp-high phone: the pinned element shows under the settings' promo): the grid, the element screens, the contestant filter, the promote-buzzer popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class LatestTest {

    /**
     * Id of the event the feed's new item is published to; it also appears in the poll's share
     * link.
     */
    static final String LATEST = "4a8d0c12-9e3b-4c55-b1f0-6a7b8c9d0e11";

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();

    @After
    public void closeShow() {
        device.quit();
        show.clear();
        LViS.getInstance().close();
    }

    /** Started, past the promote-buzzer popup, on the feed. */
    private void startOnTheFeed() {
        device.startPastTheBuzzerPromotion(20);
        // Three seconds let the feed's first page render before the tests read it.
        device.waitSeconds(3);
    }

    /**
     * Looked up on each call, since the top activity can change between taps.
     */
    private RecyclerView grid() {
        return device.top().findViewById(R.id.grid);
    }

    /** Swipes the feed up until the text shows; the holders met on the way are added to seen. */
    private boolean scrollTo(String text, Set<String> seen) {
        return scrollTo(text, seen, new ArrayList<>());
    }

    /**
     * Runs up to 50 rounds. Each round records the visible texts into texts and each on-screen
     * child's view-holder class name into seen. It stops once text is visible; otherwise it swipes
     * the grid up by 250 and waits 0.3 s. Returns false if 50 swipes never bring the text in.
     * texts keeps every round in order, repeats included, so indexOf gives the first sighting.
     */
    private boolean scrollTo(String text, Set<String> seen, List<String> texts) {
        for (int i = 0; i < 50; i++) {
            texts.addAll(device.visibleTexts());
            RecyclerView grid = grid();
            for (int c = 0; c < grid.getChildCount(); c++) {
                seen.add(grid.getChildViewHolder(grid.getChildAt(c)).getClass().getSimpleName());
            }
            if (device.visibleTexts().contains(text)) {
                return true;
            }
            device.swipe("grid", 0, -250);
            device.waitSeconds(0.3);
        }
        return false;
    }

    @Test
    public void theGridPagesThroughTheLatestEventsWithThePinnedElementFirstAndTellsOfNewItems() {
        startOnTheFeed();
        // the pinned element, older than the rest, heads the feed
        assertTrue(device.activityTexts().contains("Play along with the final"));
        Set<String> seen = new HashSet<>();
        // the older events come as pages at the feed's end; the crew event's topic is not subscribed
        List<String> texts = new ArrayList<>();
        assertTrue(scrollTo("The show is back", seen, texts));
        // First sightings give the feed order: the auditions episode, then the week in review,
        // then The show is back.
        assertTrue(texts.indexOf("Auditions week in review") > texts.indexOf("Episode 1: the auditions"));
        assertTrue(texts.indexOf("The show is back") > texts.indexOf("Auditions week in review"));
        assertFalse(texts.contains("Crew only: the set build"));
        // Every holder type the grid uses must have shown while scrolling, so the feed covers each
        // kind of cell.
        for (String holder : new String[] {"DefaultViewHolder", "InstagramViewHolder", "TwitterViewHolder", "OtherViewHolder",
                "WebViewViewHolder", "InvisibleViewHolder"}) {
            assertTrue(holder, seen.contains(holder));
        }

        // Publishing to LATEST while scrolled down brings up the New item popup. Tapping it
        // returns to the top, where the pinned element shows, and a swipe then reaches the new
        // element.
        show.publish(LATEST, "0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a03");
        assertTrue(device.waitForText("New item", 10));
        device.tap("popup_new_items");
        device.waitSeconds(2);
        assertTrue(device.activityTexts().contains("Play along with the final"));
        device.swipe("grid", 0, -400);
        device.waitSeconds(0.5);
        assertTrue(device.activityTexts().contains("Tonight's running order"));
        show.revoke(LATEST, "0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a03");

        // Scrolled down, the pinned element is off screen; the tab tap below must bring the grid
        // back to the top, where it shows again.
        device.swipe("grid", 0, -400);
        device.waitSeconds(0.5);
        assertFalse(device.activityTexts().contains("Play along with the final"));
        // the Latest tab again, in the home screen's tab bar
        device.tap(((TabLayout) device.top().findViewById(R.id.tab_layout_home)).getTabAt(0).getCustomView());
        device.waitSeconds(2);
        assertTrue(device.activityTexts().contains("Play along with the final"));
        // above it, the settings' promo, which opens its tab
        assertTrue(grid().getChildViewHolder(grid().getChildAt(0)) instanceof OtherViewHolder);
        device.tap(grid().getChildAt(0));
        assertTrue(PushTest.waitForTab(device, "/live"));
    }

    @Test
    public void cellsOpenTheirScreensWithReactionsThatReachTheTrackerAndAShare() throws Exception {
        startOnTheFeed();
        // The pinned element opens PlayerLayerActivity, whose key_url extra ends in the final
        // quiz's player route; back returns to the feed.
        device.tap("\"Play along with the final\"");
        assertTrue(device.top() instanceof PlayerLayerActivity);
        assertTrue(device.top().getIntent().getStringExtra("key_url").endsWith("#/player/quiz/final-quiz"));
        device.back();

        Set<String> seen = new HashSet<>();
        String article = "0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a22";
        assertTrue(scrollTo("The judges have their say", seen));
        device.tap("\"The judges have their say\"");
        // device.js delivers the page's onJsRendered call with is_live false, after which the
        // article's title bar and reactions are checked.
        device.js("onJsRendered", "{\"is_live\": false}");
        assertTrue(device.visibleTexts().contains("Article"));
        ViewGroup reactions = device.top().findViewById(R.id.view_emojis_phone).findViewById(R.id.emojies_inner_layout);
        device.tap(reactions.getChildAt(0));
        // The reaction reaches the tracker asynchronously, so it is polled for up to 50 × 0.2 s,
        // about ten seconds.
        for (int i = 0; i < 50 && ContentTracker.tracker().reactions(article).isEmpty(); i++) {
            device.waitSeconds(0.2);
        }
        // The first reaction button records love once for the article, and its count label, the
        // button's second child, reads 1.
        assertEquals(Collections.singletonMap("love", 1), ContentTracker.tracker().reactions(article));
        assertEquals("1", ((TextView) ((ViewGroup) reactions.getChildAt(0)).getChildAt(1)).getText().toString());
        device.tap("\"Back\"");

        String poll = "0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a12";
        assertTrue(scrollTo("Whose outfit was best tonight?", seen));
        device.tap("\"Whose outfit was best tonight?\"");
        device.js("onJsRendered", "{\"is_live\": false}");
        assertTrue(device.visibleTexts().contains("Poll"));
        // The page's onShare call makes the app send a chooser; the last intent sent out of the
        // app is taken, and its wrapped intent's text is the poll's question with a link carrying
        // the LATEST event and the poll's element id.
        device.js("onShare", "{\"is_live\": false}");
        Intent share = device.outside().get(device.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Best outfit tonight? https://companion-app.example/latest?eventId=" + LATEST
                + "&elementId=" + poll, share.getStringExtra(Intent.EXTRA_TEXT));
        device.tap("\"Back\"");
        assertTrue(scrollTo("Episode 1: the auditions", seen));
        device.tap("\"Episode 1: the auditions\"");
        // The podcast element opens outside the app: tapping it sends a VIEW intent for its page.
        Intent podcast = device.outside().get(device.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, podcast.getAction());
        assertEquals("https://web.example/pages/podcast", podcast.getDataString());
    }

    @Test
    public void theContestantFilterKeepsTheGridToTheContestantsTag() {
        startOnTheFeed();
        // The filter lists the contestants; after one is chosen, the grid shows that contestant's
        // rehearsal element and no longer the pinned element.
        device.tap("filter_button");
        device.waitSeconds(1);
        assertTrue(device.visibleTexts().containsAll(java.util.Arrays.asList("Ana", "Ben", "Cleo")));
        device.tap("\"Ana\"");
        device.waitSeconds(2);
        List<String> texts = device.activityTexts();
        assertTrue(texts.contains("Ana") && texts.contains("Rehearsal highlights"));
        assertFalse(texts.contains("Play along with the final"));
    }

    @Test
    public void theRunningPromoteBuzzerOpensTheBuzzerTabWithItsSkin() {
        // A plain start, not past the promotion: the popup must show within 20 seconds, and Try it
        // opens the Buzzer tab.
        device.start();
        assertTrue(device.waitForText("New: the gold buzzer", 20));
        device.tap("\"Try it\"");
        device.waitSeconds(2);
        // The React context's device event emitter is a RecordingEmitter here; its first emission
        // must be buzzer-state-change carrying the gold skin and no unlocked skins.
        DeviceEventManagerModule.RecordingEmitter emitter = (DeviceEventManagerModule.RecordingEmitter)
                ((ReactApplication) device.top().getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        assertEquals(new java.util.AbstractMap.SimpleImmutableEntry<>("buzzer-state-change",
                "{\"payload\":{\"buzzer_skin\":\"gold\",\"unlocked_skins\":[]}}"), emitter.getEmitted().get(0));
        // The Buzzer label must come before Latest in the order of visible texts.
        assertTrue(device.visibleTexts().indexOf("Buzzer") < device.visibleTexts().indexOf("Latest"));
    }
}
