/*
 * Drives the Tectonic build's More menu on a simulated Device and checks three of its items: the
 * voting-history list, the report-a-problem form and the hidden voting-settings item. Each test
 * reaches the menu through openMoreMenu. That method reuses TectonicVoteTest.openTab, so the vote
 * tab connects and writes log entries before the menu opens. The static endProcess from
 * TectonicVoteTest runs both before and after every test. This keeps the SDK instance, sticky
 * EventBus events and Tectonic server state from passing between tests.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import co.evrato.fancompanion.device.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stub.server.tectonic.Tectonic;
import uk.co.evrato.lvis.core.LViS;

import static co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicVoteTest.endProcess;
import static co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicVoteTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The More menu's Tectonic items from the start: voting history, report a problem, the voting settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a tall phone: the whole menu and form show
public class TectonicMenuTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own device, which
     * logs to standard output.
     */
    private final Device device = new Device(System.out);

    @Before
    public void newProcess() {
        // State is also cleared before the test, so a test starts clean whatever ran before it in
        // the same JVM.
        endProcess();
    }

    @After
    public void close() {
        device.quit();
        endProcess();
        LViS.getInstance().close();
    }

    /** The vote tab (which connects to the service and logs), then the More menu. */
    private void openMoreMenu() {
        openTab(device, "Leaderboard");
        // Waits up to 10 s for the register screen, so the tab has been shown before the menu is
        // opened.
        assertTrue(device.waitForText("Register to vote", 10));
        // More is tapped twice, with a one-second pause after each tap; the tests assume the menu
        // items are on screen after this sequence.
        device.tap("\"More\"");
        device.waitSeconds(1);
        device.tap("\"More\"");
        device.waitSeconds(1);
    }

    @Test
    public void votingHistoryShowsTheLogNewestFirst() {
        openMoreMenu();
        device.tap("\"Voting history\"");
        // Seeing the report-a-problem item means the history screen has drawn; its rows are then
        // read in screen order from visibleTexts.
        assertTrue(device.waitForText("Report a problem", 5));
        // the register error, then the init logged before it
        int error = -1;
        int init = -1;
        List<String> texts = device.visibleTexts();
        for (int i = 0; i < texts.size(); i++) {
            // error keeps the first index whose text ends with the register error. init is set
            // only at or after that index. For example, texts [init, error, init] give error=1 and
            // init=2.
            if (error < 0 && texts.get(i).endsWith("Type: register\nError: This copy of the app could not be verified.")) {
                error = i;
            }
            if (error >= 0 && init < 0 && texts.get(i).contains("Type: init")) {
                init = i;
            }
        }
        // One text that matches both strings would set init equal to error in the same iteration;
        // the strict > rejects that case and demands a separate, lower (older) init row.
        assertTrue(error >= 0 && init > error);
    }

    @Test
    public void reportAProblemValidatesThenUploadsTheLogAndSendsTheQuestion() throws Exception {
        openMoreMenu();
        device.tap("\"Report a problem\"");
        // Submitting the empty form must fail first; "button" dismisses that dialog before the
        // fields are filled.
        device.tap("button_submit");
        assertTrue(device.waitForText("Your report could not be sent. Please try again.", 5));
        device.tap("button");
        device.type("name_text", "Sam Viewer");
        // The e-mail field first gets a value with no @, so the next submit is expected to show
        // the address message.
        device.type("email_text", "sam.example");
        device.type("phone_text", "07700900123");
        device.type("question_text", "My vote did not count");
        device.tap("button_submit");
        assertTrue(device.waitForText("Please check the e-mail address.", 5));
        device.tap("button");
        device.type("email_text", "sam@viewer.example");
        device.tap("button_submit");
        // Polls service 1's received questions every 0.2 s, at most 50 times (about 10 s), because
        // the upload and the send finish asynchronously.
        for (int i = 0; i < 50 && Tectonic.questions(1).isEmpty(); i++) {
            device.waitSeconds(0.2);
        }
        // get(0) throws if nothing arrived in time, which fails the test.
        JSONObject question = Tectonic.questions(1).get(0);
        assertEquals("My vote did not count", question.getString("question"));
        String prefix = "https://fan-show-reports.s3.example/";
        // Removing the fixed bucket prefix from logfile leaves the object key, and the uploaded
        // copy is looked up by that key under the app's files directory.
        String key = question.getString("logfile").substring(prefix.length());
        File upload = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aws-s3/fan-show-reports/" + key);
        // The upload must parse as a JSON array and contain a register entry, the same log the
        // history screen lists.
        assertTrue(new JSONArray(new String(Files.readAllBytes(upload.toPath()), "UTF-8")).toString().contains("\"type\":\"register\""));
        // The success toast follows the send, so it is polled the same way before the final check.
        for (int i = 0; i < 50 && !"Thanks, your report was sent.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            device.waitSeconds(0.2);
        }
        assertEquals("Thanks, your report was sent.", ShadowToast.getTextOfLatestToast());
    }

    /** A secret item (8 alternating taps show them); the settings app is not installed on the device. */
    @Test
    public void votingSettingsTakeTheNotInstalledPath() {
        openMoreMenu();
        // Four left/right pairs make the eight alternating taps that reveal the hidden item.
        for (int i = 0; i < 4; i++) {
            device.tap("left_btn");
            device.tap("right_btn");
        }
        device.tap("\"Voting settings\"");
        assertEquals("Please install Tectonic Settings app", ShadowToast.getTextOfLatestToast());
    }
}
