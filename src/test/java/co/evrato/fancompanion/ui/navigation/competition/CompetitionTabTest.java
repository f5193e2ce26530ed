/*
 * Drives the app's Win tab on a simulated device to check three things: the competitions lobby,
 * its retry after a failed list, and a full entry. Each test starts the app past the buzzer
 * promotion, opens the tab through openWinTab and works the screens by visible label or view id.
 * The entry test then reads back what the Competitions stub recorded for competition 1005.
 * closeShow runs after every test because the show and the LViS instance are process-wide and
 * would otherwise carry one test's state into the next.
 */
package co.evrato.fancompanion.ui.navigation.competition;

import co.evrato.fancompanion.device.Device;

import com.google.gson.JsonObject;
import com.landetix.itvandroidsdk.ui.entry.EntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import stub.server.itv.Competitions;
import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The competitions tab from the start, on the stand-in competitions API: the lobby in the tab and its error path, and
 * an entry form built from the competition's FormBuilder fields with a sponsor's opt-in. What a competition's other
 * screens do past the lobby is the SDK's own tests' (com.landetix.itvandroidsdk.ui).
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTabTest {

    /**
     * Each test instance gets its own Device, which logs to standard output and is quit in
     * closeShow.
     */
    private final Device device = new Device(System.out);

    @After
    public void closeShow() {
        // The device quits first, then the shared show is cleared and LViS closed, so the next
        // test starts on an empty show.
        device.quit();
        LViSServer.show().clear();
        LViS.getInstance().close();
    }

    /**
     * Shared opening for every test: the promotion start waits up to 20 seconds, then the Win
     * label is tapped and the lobby gets a second to load.
     */
    private void openWinTab() {
        device.startPastTheBuzzerPromotion(20);
        device.tap("\"Win\"");
        device.waitSeconds(1);
    }

    @Test
    public void theLobbyInTheTabOpensACompetition() {
        openWinTab();
        assertTrue(device.waitForText("Win a signed script", 10));
        device.tap("\"Win a signed script\"");
        device.waitSeconds(1);
        assertTrue(device.top() instanceof EntryActivity);
    }

    @Test
    public void whenTheListFailsTheLobbyOffersARetry() {
        // With outage(1), the first list request fails, so the lobby shows Try again; the retry
        // that follows gets the list, as the last assertion requires.
        Competitions.outage(1);
        openWinTab();
        assertTrue(device.waitForText("Try again", 10));
        device.waitSeconds(1);
        device.tap("\"Try again\"");
        assertTrue(device.waitForText("Win a signed script", 10));
    }

    @Test
    public void theEntryFormIsCheckedThenPostsItsValuesAndTheSponsorOptIn() {
        openWinTab();
        assertTrue(device.waitForText("Win a signed script", 10));
        device.scroll("\"Win a tour of the set\"");
        device.tap("\"Win a tour of the set\"");
        assertTrue(device.waitForText("Enter online now", 10));
        device.tap("\"Enter online now\"");
        // Before its form, the competition asks for a phone number with its privacy box ticked and
        // then a passcode.
        device.type("itvInputEdit", "07700900901");
        device.tap("phoneNumberPrivacyCheckbox");
        device.tap("\"Continue\"");
        assertTrue(device.waitForText("Choose a 4-digit passcode", 10));
        // Types 1, 2, 3 and 4 into itvPasscodeDigit1 to itvPasscodeDigit4, one digit per field.
        for (int digit = 1; digit <= 4; digit++) {
            device.type("itvPasscodeDigit" + digit, String.valueOf(digit));
        }
        device.tap("\"Continue\"");
        assertTrue(device.waitForText("Your favourite moment", 10));

        // Submitting the empty form must show the required-field error and post nothing; the
        // one-second wait gives any stray post time to reach the stub before entries() is checked.
        device.scroll("fragmentFreeEntryButton");
        device.tap("fragmentFreeEntryButton");
        assertTrue(device.visibleTexts().contains("This field is required."));
        device.waitSeconds(1);
        assertTrue(entries().isEmpty());

        device.scroll("\"Your favourite moment\"");
        device.type("\"Your favourite moment\"", "The live final");
        device.type("\"Your email\"", "jo@example.com");
        device.type("\"Your postcode\"", "SW1A 1AA");
        // The select field is a spinner: the first tap opens it and tapping the option's label
        // picks it.
        device.scroll("itvFormFieldSelectSpinner");
        device.tap("itvFormFieldSelectSpinner");
        device.tap("\"Wednesday\"");
        // Switching the sponsor opt-in on reveals its own Email field, filled next; the terms box
        // is ticked just before the free-entry button is tapped.
        device.scroll("itvSponsorFormSwitch");
        device.tap("itvSponsorFormSwitch");
        device.scroll("\"Email\"");
        device.type("\"Email\"", "offers@example.com");
        device.scroll("fragmentFreeEntryButton");
        device.tap("fragmentFreeEntryTermsCheck");
        device.tap("fragmentFreeEntryButton");
        assertTrue(device.waitForText("You are entered!", 10));

        // entries() keeps only posts for competition 1005, so get(0) is the entry this test made.
        JsonObject entry = entries().get(0);
        // A TreeMap orders the FormBuilder fields by id, so the string comparison does not depend
        // on the posted order; fields 51 to 55 print as {51=The live final, ..., 55=Wednesday},
        // with field 54, never touched in the form, posted as false.
        Map<Long, String> values = new TreeMap<>();
        entry.getAsJsonArray("formBuilder").forEach(field -> values.put(field.getAsJsonObject().get("id").getAsLong(),
                field.getAsJsonObject().get("fieldValue").getAsString()));
        assertEquals("{51=The live final, 52=jo@example.com, 53=SW1A 1AA, 54=false, 55=Wednesday}", values.toString());
        // The opt-in adds sponsor_1 and sponsor_opt_in_email to the posted entry, beside the
        // FormBuilder array.
        assertEquals(61, entry.get("sponsor_1").getAsInt());
        assertEquals("offers@example.com", entry.get("sponsor_opt_in_email").getAsString());
    }

    /**
     * Reads every free entry the Competitions stub holds and keeps those whose competition_id is
     * 1005, so posts for other competitions do not count.
     */
    private static List<JsonObject> entries() {
        return Competitions.freeEntries().stream().filter(entry -> entry.get("competition_id").getAsInt() == 1005)
                .collect(Collectors.toList());
    }
}
