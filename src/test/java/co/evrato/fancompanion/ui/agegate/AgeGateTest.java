/*
 * Turns the age gate on before each test and restores the previous setting after, then drives the
 * gate's dialog and date picker at launch. In the first test, confirming the picker's untouched
 * date (today) is refused and an underage date is accepted, and the sponsor logo then leads to the
 * family page. In the second, an adult date leads to the normal page in a Custom Tab, and the gate
 * is gone after a restart. tapSponsor returns the last intent the device recorded leaving the app.
 */
package co.evrato.fancompanion.ui.agegate;

import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The age gate at the start (age_gate_enabled "true" in the show's settings): the date dialog and its picker, a date
 * that is no birth date refused with its message, and what the answer switches (the header sponsor's link).
 */
@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {

    private static final String TITLE = "How old are you?";

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();
    private String before;

    @Before
    public void ageGateOn() {
        before = show.setSetting("age_gate_enabled", "true");
    }

    @After
    public void closeShow() {
        device.quit();
        show.setSetting("age_gate_enabled", before);
        LViS.getInstance().close();
    }

    @Test
    public void todayIsRefusedAnUnderageDateIsStoredAndTheSponsorLinkIsTheFamilyOne() throws Exception {
        device.startPastTheBuzzerPromotion(20);
        assertTrue(device.waitForText(TITLE, 10));
        // Continuing with no date entered leaves the gate showing.
        device.tap("btn_continue_age_gate");
        assertTrue(device.visibleTexts().contains(TITLE));
        device.tap("tv_filed_enter_date");
        // OK on the untouched picker submits its starting date, which is refused with the message
        // below.
        device.tap("\"OK\"");
        assertTrue(device.visibleTexts().contains("Please enter a valid date of birth."));
        // Dismisses the refusal message before a date is picked.
        device.tap("\"OK\"");
        device.tap("tv_filed_enter_date");
        // An underage date is accepted rather than blocking entry; the family sponsor link below
        // is its result.
        device.pickDate(2015, 6, 1);
        device.tap("\"OK\"");
        device.tap("btn_continue_age_gate");
        assertFalse(device.visibleTexts().contains(TITLE));
        assertEquals(Uri.parse("https://web.example/pages/sponsor-family"), tapSponsor().getData());
    }

    @Test
    public void anAdultDateIsStoredTheSponsorLinkIsTheAppsAndTheGateDoesNotShowAgain() throws Exception {
        device.startPastTheBuzzerPromotion(20);
        assertTrue(device.waitForText(TITLE, 10));
        device.tap("tv_filed_enter_date");
        device.pickDate(1990, 3, 15);
        device.tap("\"OK\"");
        // The picked date shows in the field in this format before continuing.
        assertTrue(device.visibleTexts().contains("Mar 15, 1990"));
        device.tap("btn_continue_age_gate");
        Intent sponsor = tapSponsor();
        assertEquals(Uri.parse("https://web.example/pages/sponsor"), sponsor.getData());
        // The session extra shows the adult's sponsor page opened as a Custom Tab.
        assertTrue(sponsor.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        device.quit();
        device.start();
        // Eight seconds without the title after a restart show that the answer was stored.
        assertFalse(device.waitForText(TITLE, 8));
    }

    /** Taps the header sponsor's logo once it shows; what it opened outside the app. */
    private Intent tapSponsor() {
        // Two seconds for the header to load; the newest outside intent is returned, and an empty
        // list would throw.
        device.waitSeconds(2);
        device.tap("header_sponsor_logo");
        List<Intent> outside = device.outside();
        return outside.get(outside.size() - 1);
    }
}
