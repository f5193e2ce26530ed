/*
 * Runs the selfie flow on the full app through Device. The screen is opened from the header, a
 * filter is swiped to, and the picture is saved and shared. The test checks the share intent the
 * app sends outside and the CPT events the home screen's analytics send. It then backs out and
 * opens the screen again from a push whose target is "/selfie".
 */
package co.evrato.mercury.selfie;

import android.content.Intent;

import co.evrato.fancompanion.device.Device;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.server.cpt.Cpt;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The selfie screen from the header and from a "/selfie" link: the settings' filters over the camera, swiped
 * through, the picture saved and shared, each told to the home screen, whose analytics send it on (here: to CPT).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieTest {

    private final Device device = new Device(System.out);

    @After
    public void closeShow() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void filtersSwipedSavedAndSharedFromTheHeaderAndFromALink() throws Exception {
        // The CPT log keeps events across the test, so this count marks where this flow's events
        // begin.
        int sent = Cpt.cpt().events().size();
        device.startPastTheBuzzerPromotion(20);
        device.tap("\"Selfie\"");
        assertTrue(device.top() instanceof SelfieActivity);
        assertTrue(device.visibleTexts().contains("Swipe for more filters"));
        device.swipe("selfie_filters_pager", "left");
        device.tap("\"Save\"");
        device.tap("\"Share\"");
        // The newest intent sent outside the app is the chooser; the share intent itself is
        // carried in its EXTRA_INTENT extra.
        Intent chooser = device.outside().get(device.outside().size() - 1);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Me at the Fan Show!", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
        // Gives the analytics two seconds to reach CPT before its events are read.
        device.waitSeconds(2);
        List<String> actions = new ArrayList<>();
        for (JsonObject event : Cpt.cpt().events().subList(sent, Cpt.cpt().events().size())) {
            // String.valueOf on the JSON name keeps its quotes, hence the quoted "filter-hearts".
            // Only element events on that screen are counted.
            if (event.has("element") && String.valueOf(event.getAsJsonObject("screen").get("name")).equals("\"filter-hearts\"")) {
                actions.add(event.getAsJsonObject("element").get("name").getAsString());
            }
        }
        // containsAll lets other actions and repeats through; only these three must each appear at
        // least once.
        assertTrue(actions.toString(), actions.containsAll(java.util.Arrays.asList("selfie_filter_select", "selfie_save", "selfie_share")));

        device.back();
        device.back();
        // The push's target is the "/selfie" link, and tapping "ok" is what follows it; the check
        // after the one-second wait is that SelfieActivity is on top again.
        device.push("{\"title\": \"Selfie time\", \"body\": \"Try the filters\", \"target\": \"/selfie\"}");
        device.tap("ok");
        device.waitSeconds(1);
        assertTrue(device.top() instanceof SelfieActivity);
    }
}
