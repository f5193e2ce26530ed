/*
 * Checks the Brightcove VAST playback build end to end. A video is opened from the home screen and
 * played until the home screen returns. The Ads hits recorded in between are then cut down to
 * their ad and event names. The test checks that each of the four ads was requested, shown and
 * completed, and that they ran in order. Last, the recommended videos must show.
 */
package co.evrato.fancompanion.ui.videoplayer;

import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.videoplayer.activity.VideoPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.ads.Ads;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * video.playback.type=brightcove_player_vast: the pre-roll and pre-sponsor play with their pixels, then the content
 * from the Brightcove catalogue, then the post-sponsor and post-roll; the ended video brings up the recommended ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrightcoveVastVideoVariantTest {

    private final Device device = new Device(System.out);

    @After
    public void close() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void theAdsPlayAroundTheCataloguesVideoAndItEndsOnTheRecommendedVideos() throws Exception {
        device.startPastTheBuzzerPromotion(15);
        // Counting from the current size ignores hits left by earlier tests.
        int before = Ads.ads().hits().size();
        device.tap("\"Rehearsal highlights\"");
        device.tap("\"Watch\"");
        assertEquals(VideoPlayerActivity.class, device.top().getClass());
        // Waits up to 30 s for all the ads and the content to finish and the home screen to
        // return.
        assertTrue(VideoplayerHelperTest.waitFor(device, HomeActivity.class, 30));
        List<String> kinds = new ArrayList<>();
        for (String hit : Ads.ads().hits().subList(before, Ads.ads().hits().size())) {
            // Drops the trailing number; for example, "preroll vast 3" becomes "preroll vast".
            kinds.add(hit.substring(0, hit.lastIndexOf(' ')));
        }
        // each ad asked for, shown and played to its end, one after the other (the quartile pixels between depend on
        // how the device's clock meets the player's progress, so they are not counted here)
        List<String> ads = Arrays.asList("preroll", "presponsor", "postsponsor", "postroll");
        for (String ad : ads) {
            for (String event : Arrays.asList("vast", "impression", "fullscreen", "complete")) {
                assertTrue(ad + " " + event, kinds.contains(ad + " " + event));
            }
        }
        // Each ad must complete before the next ad's first impression. indexOf gives -1 for a
        // missing entry, so the presence checks above must pass first for this order check to
        // hold.
        for (int i = 1; i < ads.size(); i++) {
            assertTrue(kinds.toString(), kinds.indexOf(ads.get(i - 1) + " complete")
                    < kinds.indexOf(ads.get(i) + " impression"));
        }
        // The ended video's screen offers a replay and the recommended videos.
        assertTrue(device.waitForText("Watch again", 10));
        assertTrue(device.waitForText("Ben's audition", 10));
    }
}
