/*
 * Drives the whole app through Device to check native video playback. A video opened from a React
 * screen or from the feed must run in VideoPlayerActivity and then hand control back to
 * HomeActivity. The Ads stub must log the four ads around it in a fixed order, and the grid test
 * checks that a cell autoplays and that its mute toggles. The static helpers are shared: waitFor
 * polls the top activity, playerView searches the view tree for a cell tagged with a URL, and
 * assertAdsPlayedInOrder parses the ad hits recorded since a saved count. After each test, close
 * quits the device, closes LViS and revokes the two items the grid test publishes.
 */
package co.evrato.fancompanion.ui.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.videoplayer.activity.VideoPlayerActivity;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.ads.Ads;
import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The default player (native_player_vast) from the start, on a tall phone so that the feed's video cells show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VideoplayerHelperTest {

    /**
     * LATEST and AUTOPLAY always travel together: the grid test publishes both and close revokes
     * both after every test, including tests that published nothing.
     */
    static final String LATEST = "4a8d0c12-9e3b-4c55-b1f0-6a7b8c9d0e11";
    static final String AUTOPLAY = "0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a21";
    /**
     * Every ad's event list must equal this list exactly and in this order, so a missing, repeated
     * or extra pixel fails the check.
     */
    static final List<String> AD_EVENTS = Arrays.asList("vast", "impression", "fullscreen", "start", "midpoint", "complete");

    private final Device device = new Device(System.out);

    @After
    public void close() {
        device.quit();
        LViS.getInstance().close();
        LViSServer.show().revoke(LATEST, AUTOPLAY);
    }

    /** From a React screen, then from the feed: the four ads around the video, each with its pixels; the ended feed video brings up the recommended ones. */
    @Test
    public void aVideoPlaysBetweenItsAdsAndEndsOnTheRecommendedVideos() throws Exception {
        device.startPastTheBuzzerPromotion(15);
        // The Ads log keeps growing across both halves of the test, so this count marks where this
        // video's hits begin and subList(before, size) checks only those.
        int before = Ads.ads().hits().size();
        device.js("onOpenVideoByUrl", "{\"payload\": [{\"src\": \"https://media.example/video/ben-audition.mp4\"}]}");
        // Opening the video puts VideoPlayerActivity on top at once; waitFor then gives the video
        // and its ads up to 30 seconds to end and return to HomeActivity.
        assertEquals(VideoPlayerActivity.class, device.top().getClass());
        assertTrue(waitFor(device, HomeActivity.class, 30));
        assertAdsPlayedInOrder(Ads.ads().hits().subList(before, Ads.ads().hits().size()));

        before = Ads.ads().hits().size();
        device.tap("\"Rehearsal highlights\"");
        device.tap("\"Watch\"");
        assertEquals(VideoPlayerActivity.class, device.top().getClass());
        assertTrue(waitFor(device, HomeActivity.class, 30));
        assertAdsPlayedInOrder(Ads.ads().hits().subList(before, Ads.ads().hits().size()));
        assertTrue(device.waitForText("Watch again", 10));
        assertTrue(device.waitForText("Ben's audition", 10));
        // "watch again": the ended video, handed on to the recommended videos, plays again from its picture
        device.tap("video_image_view");
        assertEquals(VideoPlayerActivity.class, device.top().getClass());
        assertTrue(waitFor(device, HomeActivity.class, 30));
        // the recommended videos loaded again before the app is closed
        assertTrue(device.waitForText("Watch again", 10));
    }

    @Test
    public void theGridAutoplaysItsMostVisibleVideoMutedAndTheMuteToggles() {
        device.startPastTheBuzzerPromotion(15);
        LViSServer.show().publish(LATEST, AUTOPLAY);
        assertTrue(device.waitForText("Ana's warm-up", 10));
        device.scroll("grid", 300);
        device.scroll("grid", -300);
        GridVideoPlayerView cell = null;
        // Polls at most 50 times at 0.2 s, about 10 s in all. The lookup repeats on every round,
        // so a cell found before it had a player is found again once it has one.
        for (int i = 0; i < 50 && (cell == null || cell.player == null); i++) {
            device.waitSeconds(0.2);
            cell = playerView(device.top().getWindow().getDecorView(), "https://media.example/video/ana-warm-up.mp4");
        }
        assertNotNull(cell.player);
        device.waitSeconds(1);
        assertTrue(cell.player.getCurrentPosition() > 0);
        // An autoplaying cell starts muted, with volume exactly 0 (the delta is 0); one tap on
        // mute_view must bring it to exactly 1.
        assertEquals(0f, cell.player.getVolume(), 0);
        device.tap("mute_view");
        assertEquals(1f, cell.player.getVolume(), 0);
        // Robolectric's shadow reports the resource id the drawable was created from, which is how
        // the icon shown after unmuting is identified.
        assertEquals(R.drawable.theme_latest_general_element_mute_icon,
                shadowOf(((ImageView) cell.findViewById(R.id.mute_view)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Runs seconds * 5 rounds of 0.2 s, so 30 seconds gives 150 rounds, and stops early once the
     * top activity is an instance of activity. The return checks once more after the last wait, so
     * an arrival during that wait still counts.
     */
    static boolean waitFor(Device device, Class<?> activity, double seconds) {
        for (int i = 0; i < seconds * 5 && !activity.isInstance(device.top()); i++) {
            device.waitSeconds(0.2);
        }
        return activity.isInstance(device.top());
    }

    /**
     * Searches depth first in child order and returns the first GridVideoPlayerView whose tag
     * equals url, or null. A view that is not a ViewGroup fails the loop condition at once and so
     * ends the search on that branch.
     */
    static GridVideoPlayerView playerView(View view, String url) {
        if (view instanceof GridVideoPlayerView && url.equals(view.getTag())) {
            return (GridVideoPlayerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridVideoPlayerView found = playerView(((ViewGroup) view).getChildAt(i), url);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Pre-roll, pre-sponsor, post-sponsor, post-roll, each with its VAST request and pixels under one correlator. */
    static void assertAdsPlayedInOrder(List<String> hits) {
        // Both maps are LinkedHashMaps, so ads keep the order in which they were first seen; the
        // order check below relies on that.
        Map<String, List<String>> events = new LinkedHashMap<>();
        Map<String, String> correlators = new LinkedHashMap<>();
        for (String hit : hits) {
            String[] words = hit.split(" ");
            // Each hit must be exactly three space-separated words, the third all digits, e.g.
            // "preroll start 123". The hit itself is the failure message.
            assertTrue(hit, words.length == 3 && words[2].matches("\\d+"));
            // computeIfAbsent stores the first correlator seen for an ad and returns it; a later
            // hit of the same ad with another correlator then fails this equality.
            assertEquals(hit, correlators.computeIfAbsent(words[0], ad -> words[2]), words[2]);
            events.computeIfAbsent(words[0], ad -> new ArrayList<>()).add(words[1]);
        }
        // Order is that of each ad's first hit. Hits of one ad merge under one key, so interleaved
        // hits of two ads still pass as long as each ad's own list matches.
        assertEquals(hits.toString(), Arrays.asList("preroll", "presponsor", "postsponsor", "postroll"), new ArrayList<>(events.keySet()));
        for (List<String> ad : events.values()) {
            assertEquals(hits.toString(), AD_EVENTS, ad);
        }
    }
}
