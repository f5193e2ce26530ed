package co.evrato.fancompanion.ui.navigation.discover;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discover sub-tab of Latest from the start: carousel, tiles, category rows from the search, see-all, a tile opening. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();

    @After
    public void closeShow() {
        device.quit();
        show.clear();
        LViS.getInstance().close();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void discoverShowsTheFeaturedCarouselAndTheCategoryRowsWhoseTilesOpenTheirElements() {
        device.start();
        assertTrue(device.waitForText("Not now", 20));
        device.tap("\"Not now\"");
        device.tap("\"Discover\"");
        device.waitSeconds(5);
        assertTrue(device.visibleTexts().contains("Rehearsal highlights"));
        device.swipe("featured_carousel_container", 0, -250);
        device.waitSeconds(1);
        assertTrue(device.visibleTexts().containsAll(java.util.Arrays.asList("Stories", "See all")));
        device.tap("\"See all\"");
        device.waitSeconds(2);
        assertTrue(device.visibleTexts().contains("Tour dates in Europe"));
        device.tap("\"Meet this year's acts\"");
        device.waitSeconds(1);
        assertEquals("https://web.example/chromeless/0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a01", shadowOf(webView(device.topWindow())).getLastLoadedUrl());
    }
}
