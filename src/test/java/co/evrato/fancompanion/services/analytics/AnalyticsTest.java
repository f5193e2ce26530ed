/*
 * Runs the app from launch past the promotion, taps the More tab, then checks what each tracker
 * recorded. The analytics trackers are checked by searching Robolectric's ShadowLog for lines
 * under each tracker's tag. The CPT events held by Cpt.cpt() are checked by how often each one
 * occurs. That event list is not cleared between tests, so the test notes its size first and reads
 * only the events added after it.
 */
package co.evrato.fancompanion.services.analytics;

import co.evrato.fancompanion.device.Device;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.server.cpt.Cpt;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Screen views and clicks from the start reach every tracker the theme switches on: Google Analytics and Firebase
 * (their stand-ins log each hit), CPT (POSTed to the collector) and the Adobe library (its queue, in its log).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Device device = new Device(System.out);

    @After
    public void closeShow() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void screenViewsAndATabClickReachEachTracker() throws Exception {
        // Snapshot of how many CPT events already exist; the loop below takes the subList from
        // this index, so events from earlier tests don't count.
        int sent = Cpt.cpt().events().size();
        device.startPastTheBuzzerPromotion(20);
        device.tap("\"More\"");
        // A single fixed wait, since the log and event checks below read once and never poll.
        device.waitSeconds(3);

        assertTrue(logged("GAv4", "&ea=View, &ec=Splash screen"));
        assertTrue(logged("GAv4", "&ea=More, &ec=Nav"));
        assertTrue(logged("FirebaseAnalytics", "event Splash_screen_View"));
        assertTrue(logged("FirebaseAnalytics", "event Nav_More"));
        assertTrue(logged("ADBMobile", "pageName=latestFeed"));
        assertTrue(logged("ADBMobile", "contentSelected=more"));

        // each event once, whichever advertising id lookup answered it (none here: the device has no Play services)
        List<String> cpt = new ArrayList<>();
        for (JsonObject event : Cpt.cpt().events().subList(sent, Cpt.cpt().events().size())) {
            assertEquals("", event.getAsJsonObject("device").get("id").getAsString());
            cpt.add(event.getAsJsonObject("screen").get("type").getAsString() + " " + event.get("event").getAsString());
        }
        // Exactly one of each: a duplicated splash load would give a frequency of 2 and fail, and
        // the list's toString becomes the failure message.
        assertEquals(cpt.toString(), 1, Collections.frequency(cpt, "splash_screen screen.load.auto.dataLayer.load"));
        assertEquals(cpt.toString(), 1, Collections.frequency(cpt, "grid screen.load.auto.dataLayer.load"));
        assertEquals(cpt.toString(), 1, Collections.frequency(cpt, "nav More"));
    }

    /**
     * Scans every captured log line and returns true on the first whose tag matches exactly and
     * whose message contains the text; false if none does, including when nothing was logged.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
