/*
 * With webview playback, opening a video keeps HomeActivity on top and loads a URL into the latest
 * fragment's web view instead of starting a player activity. From the feed, the web view gets a
 * chromeless page URL; from the React call it gets the media URL as passed. loadedUrl reads the
 * last load through Robolectric's WebView shadow.
 */
package co.evrato.fancompanion.ui.videoplayer;


import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** video.playback.type=webview: a video opens in the grid's web view, from the feed and from a React screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WebviewVideoVariantTest {

    private final Device device = new Device(System.out);

    @After
    public void close() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void aVideoOpensInTheGridsWebView() throws Exception {
        device.startPastTheBuzzerPromotion(15);
        device.tap("\"Rehearsal highlights\"");
        device.tap("\"Watch\"");
        assertEquals(HomeActivity.class, device.top().getClass());
        assertEquals("https://web.example/chromeless/0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a02", loadedUrl(device));

        // getLastLoadedUrl reports only the newest load, so the second URL check reflects the
        // React call and not the earlier feed tap.
        device.back();
        device.js("onOpenVideoByUrl", "{\"payload\": [{\"src\": \"https://media.example/video/ben-audition.mp4\"}]}");
        assertEquals(HomeActivity.class, device.top().getClass());
        assertEquals("https://media.example/video/ben-audition.mp4", loadedUrl(device));
    }

    /** The URL the latest feed's web view (over the grid) last loaded. */
    static String loadedUrl(Device device) {
        // The cast fails with ClassCastException if an activity other than HomeActivity is on top.
        return shadowOf(((HomeActivity) device.top()).getLatestFragment().gtlFragment.webView).getLastLoadedUrl();
    }
}
