/*
 * Checks the Brightcove IMA playback build end to end. For the test instance's lifetime, the
 * show's pre-roll and post-roll settings are replaced with IMA tags, and the earlier values, which
 * setSetting returns, are written back in close. A video is opened from the home screen, played to
 * its end and left for the home screen. Only the Ads hits recorded during playback are compared.
 */
package co.evrato.fancompanion.ui.videoplayer;

import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.videoplayer.activity.BrightcoveIMAActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.server.ads.Ads;
import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * video.playback.type=brightcove_player_ima: the Brightcove player with the IMA plugin asks for the pre-roll tag with
 * its macros filled, and at the video's end for the post-roll tag (the plugin stand-in plays no ad); the ended video
 * brings up the recommended ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrightcoveImaVideoVariantTest {

    /** The pre-roll (and post-roll) tag as an IMA build's settings give it: the macros the IMA player fills (the shared tag's %%RANDOM%% it leaves). */
    static final String IMA_PREROLL = "https://ads.example/vast/preroll?platform=%%PLATFORM%%&type=%%TYPE%%&ts=[TIMESTAMP]&corr=%%CORRELATOR%%";
    /**
     * The same tag with preroll changed to postroll in its path, so the two requests can be told
     * apart in the hits.
     */
    static final String IMA_POSTROLL = IMA_PREROLL.replace("preroll", "postroll");

    private final Device device = new Device(System.out);
    /**
     * Field initialisers run for each test instance, so each test sets the tags and keeps the
     * values that close restores.
     */
    private final String preroll = LViSServer.show().setSetting("ad_preroll", IMA_PREROLL);
    private final String postroll = LViSServer.show().setSetting("ad_postroll", IMA_POSTROLL);

    @After
    public void close() {
        device.quit();
        LViSServer.show().setSetting("ad_preroll", preroll);
        LViSServer.show().setSetting("ad_postroll", postroll);
        LViS.getInstance().close();
    }

    @Test
    public void theImaPlayerAsksForThePreAndPostRollAndEndsOnTheRecommendedVideos() throws Exception {
        device.startPastTheBuzzerPromotion(15);
        // Counting from the current size ignores hits left by earlier tests.
        int before = Ads.ads().hits().size();
        device.tap("\"Rehearsal highlights\"");
        device.tap("\"Watch\"");
        assertEquals(BrightcoveIMAActivity.class, device.top().getClass());
        // Waits up to 30 s for playback to end and the home screen to return.
        assertTrue(VideoplayerHelperTest.waitFor(device, HomeActivity.class, 30));
        List<String> hits = Ads.ads().hits().subList(before, Ads.ads().hits().size());
        // Exactly two hits: the IMA plugin in this build plays no ad, so only the two tag requests
        // arrive.
        assertEquals(hits.toString(), 2, hits.size());
        // Each hit reads as the ad, the event and a number, so a pre-roll request matches "preroll
        // vast" followed by digits.
        assertTrue(hits.get(0), hits.get(0).matches("preroll vast \\d+"));
        assertTrue(hits.get(1), hits.get(1).matches("postroll vast \\d+"));
        assertTrue(device.waitForText("Watch again", 10));
        assertTrue(device.waitForText("Ben's audition", 10));
    }
}
