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
 * comes from the Brightcove catalogue (a stand-in that renders nothing and never ends, so the post ads stay due).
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
    public void thePreAdsPlayThenTheCataloguesVideo() throws Exception {
        VideoplayerHelperTest.startOnTheFeed(device);
        int before = Ads.ads().hits().size();
        device.tap("\"Rehearsal highlights\"");
        device.tap("\"Watch\"");
        assertEquals(VideoPlayerActivity.class, device.top().getClass());
        int count = before + 2 * VideoplayerHelperTest.AD_EVENTS.size();
        for (int i = 0; i < 75 && Ads.ads().hits().size() < count; i++) {
            device.waitSeconds(0.2);
        }
        device.waitSeconds(1);
        List<String> kinds = new ArrayList<>();
        for (String hit : Ads.ads().hits().subList(before, Ads.ads().hits().size())) {
            kinds.add(hit.substring(0, hit.lastIndexOf(' ')));
        }
        List<String> expected = new ArrayList<>();
        for (String ad : Arrays.asList("preroll", "presponsor")) {
            for (String event : VideoplayerHelperTest.AD_EVENTS) {
                expected.add(ad + " " + event);
            }
        }
        assertEquals(expected, kinds);
        assertEquals(VideoPlayerActivity.class, device.top().getClass());

        device.back();
        assertTrue(VideoplayerHelperTest.waitFor(device, HomeActivity.class, 5));
    }
}
