package co.evrato.fancompanion.ui.navigation.live;

import android.widget.ImageView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.Show;
import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The live tab from the start: what it shows before, between and during the show's live event. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

    static final String LIVE = "9b2e4f61-0c7d-4e8a-9f13-2b3c4d5e6f22";
    static final String ELEMENT = "1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c0";

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();

    @After
    public void closeShow() {
        LViS.getInstance().close();
        show.reset();
    }

    @Test
    public void countsDownToTheNextLiveEventThenShowsItsZeroState() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        show.publishEvent(LIVE, 20L);
        openLiveTab(device);
        assertTrue(device.waitForText(setting("countdown_title"), 10));
        String countdown = null;
        for (String text : device.visibleTexts()) {
            countdown = text.matches("00:00:\\d\\d") ? text : countdown;
        }
        assertNotNull(countdown);
        int seconds = Integer.parseInt(countdown.substring(6));
        assertTrue(countdown, seconds > 0 && seconds < 20);

        for (int i = 0; i < 30; i++) { device.waitSeconds(1); System.out.println("DBG " + device.visibleTexts()); }
        assertTrue(device.waitForText(setting("countdown_zero_title"), seconds + 5));
        assertTrue(device.visibleTexts().contains(setting("countdown_zero_subtitle")));
        assertFalse(device.visibleTexts().contains(setting("countdown_title")));
        device.waitSeconds(0.5);
        assertNotNull(((ImageView) device.top().findViewById(R.id.background)).getDrawable());
    }

    @Test
    public void withNoLiveEventSaysSoThenShowsTheCurrentElementOnceTheEventIsOn() throws Exception {
        show.withdrawEvent(LIVE);
        openLiveTab(device);
        assertTrue(device.waitForText(setting("no_tx_title"), 10));
        assertTrue(device.visibleTexts().contains(setting("no_tx_subtitle")));

        show.publishEvent(LIVE, null);
        // the newest element: the prediction; when it goes, the quiz; when that goes, no element the tab shows
        assertTrue(device.waitForText("Prediction", 10));
        assertFalse(device.visibleTexts().contains(setting("no_tx_title")));
        show.revoke(LIVE, ELEMENT + 3);
        assertTrue(device.waitForText("Quiz", 10));
        show.revoke(LIVE, ELEMENT + 2);
        assertTrue(device.waitForText(setting("countdown_zero_title"), 10));
        List<String> texts = device.visibleTexts();
        assertTrue(texts.contains(setting("countdown_zero_subtitle")));
        assertFalse(texts.contains("Quiz"));
    }

    static void openLiveTab(Device device) {
        device.start();
        // the latest feed's buzzer promotion pops up over the home screen first
        if (device.waitForText("Not now", 20)) {
            device.tap("\"Not now\"");
        }
        device.tap("\"Live\"");
    }

    static String setting(String key) throws Exception {
        JsonObject all = JsonParser.parseString(Show.read("lvis/settings.json")).getAsJsonObject().getAsJsonObject("all");
        return all.get(key).getAsString();
    }
}
