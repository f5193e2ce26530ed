package co.evrato.fancompanion.ui.navigation.competition;

import co.evrato.fancompanion.device.Device;

import com.landetix.itvandroidsdk.ui.entry.EntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.itv.Competitions;
import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertTrue;

/**
 * The competitions tab from the start, on the stand-in competitions API: the lobby in the tab and its error path.
 * What a competition's screens do past the lobby is the SDK's own tests' (com.landetix.itvandroidsdk.ui).
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTabTest {

    private final Device device = new Device(System.out);

    @After
    public void closeShow() {
        device.quit();
        LViSServer.show().clear();
        LViS.getInstance().close();
    }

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
        Competitions.outage(1);
        openWinTab();
        assertTrue(device.waitForText("Try again", 10));
        device.waitSeconds(1);
        device.tap("\"Try again\"");
        assertTrue(device.waitForText("Win a signed script", 10));
    }
}
