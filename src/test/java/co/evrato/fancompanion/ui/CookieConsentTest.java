/*
 * Turns on the cookie and age-gate settings on the show server, then checks their order at launch.
 * The cookie popup shows alone, survives a back press, and gives way to the age gate once agreed.
 * After a restart only the age gate shows, so the consent was stored. setSetting returns each old
 * value, and the finally block writes those back for other tests.
 */
package co.evrato.fancompanion.ui;

import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cookie popup at the start (cookie_policy_enabled "true"): until agreed, once for good; then the age gate. */
@RunWith(RobolectricTestRunner.class)
public class CookieConsentTest {

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();

    @After
    public void closeShow() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void theCookiePopupUntilAgreedOnceThenTheAgeGate() throws Exception {
        String cookie = show.setSetting("cookie_policy_enabled", "true");
        String ageGate = show.setSetting("age_gate_enabled", "true");
        try {
            device.startPastTheBuzzerPromotion(20);
            assertTrue(device.visibleTexts().contains("Cookies"));
            // The age gate has to wait behind the cookie popup.
            assertFalse(device.visibleTexts().contains("How old are you?"));
            // Back does not dismiss the popup; only the agree button does.
            device.back();
            assertTrue(device.visibleTexts().contains("Cookies"));
            device.tap("agreeButton");
            assertTrue(device.waitForText("How old are you?", 5));
            device.quit();
            // A fresh start on the same stored data checks that the agreement persisted.
            device.start();
            assertTrue(device.waitForText("How old are you?", 20));
            assertFalse(device.visibleTexts().contains("Cookies"));
        } finally {
            show.setSetting("cookie_policy_enabled", cookie);
            show.setSetting("age_gate_enabled", ageGate);
        }
    }
}
