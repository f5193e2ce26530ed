/*
 * Covers the More tab: its Xplore and More menus, what their items open, hidden items revealed by
 * a tap sequence, the project switcher, the developer menu and the player layer. Tests start past
 * the buzzer promotion and tap through by label or view id. They check results in visible texts,
 * the top activity, intents sent out of the app and ConfigHost's request count. closeShow quits
 * the device and clears the shared show and LViS after each test.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.content.Intent;
import android.widget.CheckBox;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.server.lvis.LViSServer;
import stub.server.menu.ConfigHost;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The More tab's two menus, what their items open, the developer menu and the player layer, from the start (a 640dp-high phone: the feed's player layer shows under the settings' promo). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class MoreMenuTest {

    private final Device device = new Device(System.out);

    @After
    public void closeShow() {
        device.quit();
        LViSServer.show().clear();
        LViS.getInstance().close();
    }

    /** The More tab, on its second menu (More) when more, else on Xplore. */
    private void openMoreTab(boolean more) {
        // The first tap on More opens the tab on Xplore; the second, on the More label inside it,
        // switches to the More menu.
        device.startPastTheBuzzerPromotion(20);
        device.tap("\"More\"");
        device.waitSeconds(1);
        if (more) {
            device.tap("\"More\"");
            device.waitSeconds(1);
        }
    }

    private void secretMode() {
        // Eight taps alternating between left_btn and right_btn, left first, reveal hidden items
        // such as Switch show.
        for (int i = 0; i < 8; i++) {
            device.tap(i % 2 == 0 ? "left_btn" : "right_btn");
        }
    }

    @Test
    public void bothMenusFromTheSettingsAndSecretModeShowsTheHiddenItems() {
        openMoreTab(false);
        List<String> xplore = device.visibleTexts();
        assertTrue(xplore.contains("Behind the scenes") && xplore.contains("Play along"));
        device.tap("\"More\"");
        device.waitSeconds(1);
        List<String> more = device.visibleTexts();
        assertTrue(more.contains("Help") && more.contains("Terms") && more.contains("Report a problem"));
        // Switch show is absent before the sequence; after it, scrolling to Voting settings brings
        // Switch show into view.
        assertFalse(more.contains("Switch show"));
        secretMode();
        device.scroll("\"Voting settings\"");
        assertTrue(device.visibleTexts().contains("Switch show"));
    }

    @Test
    public void aWebviewItemShowsItsPageWhoseBridgeOpensAndShares() {
        openMoreTab(false);
        device.tap("\"Behind the scenes\"");
        assertTrue(device.waitForText("Everything the cameras did not catch.", 10));
        device.tap("\"Open the show's site\"");
        device.tap("\"Share\"");
        // outside() holds intents sent out of the app in order: first the site's VIEW, then a
        // chooser wrapping a SEND, and third the FAQ link.
        List<Intent> outside = device.outside();
        assertEquals("https://web.example/pages/about", outside.get(0).getDataString());
        assertEquals(Intent.ACTION_SEND, ((Intent) outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        device.tap("\"Read the FAQ here\"");
        assertEquals("https://web.example/pages/faq", device.outside().get(2).getDataString());
    }

    /** tabs (a web page and the voting history), an external target, the header's profile. */
    @Test
    public void itemsOpenByTypeAndExternalTargetsInTheBrowser() {
        openMoreTab(true);
        device.tap("\"Help\"");
        assertTrue(device.waitForText("How do I vote? Open the Vote tab and sign in once.", 10));
        // My votes, the voting history tab, shows alongside the Help page.
        assertTrue(device.visibleTexts().contains("My votes"));
        device.back();
        // Privacy is an external item: it sends a VIEW intent rather than opening in the app.
        device.tap("\"Privacy\"");
        assertEquals("https://web.example/pages/privacy", device.outside().get(0).getDataString());
        device.tap("\"Profile\"");
        assertTrue(device.waitForText("Signed in on this device. Your votes and entries are kept here.", 10));
    }

    @Test
    public void theProjectSwitcherSavesTheChosenConfigAndRestartsOnIt() {
        openMoreTab(true);
        secretMode();
        device.scroll("\"Switch show\"");
        device.tap("\"Switch show\"");
        device.tap("spinner_select_config");
        device.tap("\"http://config.example/fc/app/static/config-prod.json\"");
        // The request count is read before OK, so the restart must fetch the chosen config again
        // and come back to HomeActivity showing the feed.
        int before = ConfigHost.REQUESTS.get();
        device.tap("ok");
        assertTrue(device.waitForText("Play along with the final", 20));
        assertTrue(device.top() instanceof HomeActivity && ConfigHost.REQUESTS.get() > before);
    }

    @Test
    public void tenTapsAndThePinOpenTheDeveloperMenuWhoseBoxesSubscribe() {
        device.startPastTheBuzzerPromotion(20);
        // Ten taps on the hidden zone bring up the PIN field; the OK label is looked up from the
        // app's string resource.
        for (int i = 0; i < 10; i++) {
            device.tap("dev_menu_tapzone");
        }
        device.type("et_dev_menu", "3DVE9lg");
        device.tap("\"" + device.top().getString(R.string.theme_localizable_ok_string) + "\"");
        assertTrue(device.waitForText("UK and Europe (GMT-1 to GMT+3)", 5));
        CheckBox box = device.top().findViewById(R.id.check_box_state);
        // The box's starting state is read rather than assumed; one tap must flip it and a second
        // must restore it.
        boolean before = box.isChecked();
        device.tap("check_box_state");
        assertEquals(!before, box.isChecked());
        device.tap("check_box_state");
        assertEquals(before, box.isChecked());
    }

    @Test
    public void thePlayerLayerOpensTheSiteAndClosesBackHome() {
        device.startPastTheBuzzerPromotion(20);
        device.tap("\"Play along with the final\"");
        // The player layer shows its route as text within ten seconds; its site link leaves the
        // app, and Close returns to HomeActivity.
        assertTrue(device.waitForText("/player/quiz/final-quiz", 10));
        device.tap("\"The show's site\"");
        assertEquals("https://web.example/pages/about", device.outside().get(0).getDataString());
        device.tap("\"Close\"");
        device.waitSeconds(1);
        assertTrue(device.top() instanceof HomeActivity);
    }
}
