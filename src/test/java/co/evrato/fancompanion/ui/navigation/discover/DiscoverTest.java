/*
 * Starts the app past the buzzer promotion and walks the Discover sub-tab of Latest: the featured
 * carousel, a category row's See all list, and a tile opening its element's page. The LViSServer
 * show is shared across tests, so closeShow clears it after the device quits and then closes the
 * LViS instance.
 */
package co.evrato.fancompanion.ui.navigation.discover;

import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertTrue;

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

    @Test
    public void discoverShowsTheFeaturedCarouselAndTheCategoryRowsWhoseTilesOpenTheirElements() {
        device.startPastTheBuzzerPromotion(20);
        device.tap("\"Discover\"");
        // swiped as soon as the carousel shows, well before its first slide five seconds on (a finger on a sliding
        // carousel catches it, and the page does not scroll)
        assertTrue(device.waitForText("Rehearsal highlights", 4));
        device.swipe("featured_carousel_container", 0, -250);
        device.waitSeconds(1);
        // After the swipe, the first category row, Stories, and its See all link are on screen.
        assertTrue(device.visibleTexts().containsAll(java.util.Arrays.asList("Stories", "See all")));
        device.tap("\"See all\"");
        // See all gets two seconds to load the category's full list before its titles are checked.
        device.waitSeconds(2);
        assertTrue(device.visibleTexts().contains("Tour dates in Europe"));
        // Tapping a tile in the full list opens that element's page, whose text is awaited below.
        device.tap("\"Meet this year's acts\"");
        device.waitSeconds(1);
        // the element's chromeless page (https://web.example/chromeless/<id>) shows its text
        assertTrue(device.waitForText("Three acts, one trophy: Ana sings, Ben dances, Cleo does magic.", 10));
    }
}
