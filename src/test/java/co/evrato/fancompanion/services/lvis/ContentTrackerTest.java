/*
 * Counts content-tracker views for two feed elements before and after one of them is opened from
 * the latest feed. Counts are compared with their starting values, so totals already on the
 * tracker don't matter. Only the tapped element may rise, and by exactly one.
 */
package co.evrato.fancompanion.services.lvis;

import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An element opened from the latest feed is counted once by the content tracker; the others are not (a 640dp-high phone: the opened one shows under the settings' promo). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class ContentTrackerTest {

    private static final String OPENED = "0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a07";
    private static final String SHOWN = "0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a01";

    private final Device device = new Device(System.out);

    @After
    public void closeShow() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void anOpenedElementIsViewedOnce() throws Exception {
        stub.server.tracker.ContentTracker tracker = stub.server.tracker.ContentTracker.tracker();
        // Baselines are taken before the app starts, so any view recorded during launch, including
        // one for SHOWN, would break the equalities below.
        int opened = tracker.views(OPENED);
        int shown = tracker.views(SHOWN);
        device.startPastTheBuzzerPromotion(20);
        device.tap("\"Play along with the final\"");
        // A fixed two-second wait followed by one read; a view recorded after that is not seen.
        device.waitSeconds(2);
        assertEquals(opened + 1, tracker.views(OPENED));
        assertEquals(shown, tracker.views(SHOWN));
    }
}
