/*
 * Checks the home screen's tabs in the build without voting. After launch it polls the activity's
 * texts until the Latest tab appears. Then Latest and Live must be present, and Vote and
 * Leaderboard absent.
 */
package co.evrato.fancompanion.ui;

import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The build without voting (-Dvoting.support.type=none): the home screen leaves out the show's vote tabs. */
@RunWith(RobolectricTestRunner.class)
public class NoVotingVariantTest {

    private final Device device = new Device(System.out);

    @After
    public void close() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void theHomeScreenHasNoVoteTabs() {
        device.start();
        // the home screen's tabs, under any dialog over it
        for (int i = 0; i < 150 && !device.activityTexts().contains("Latest"); i++) {
            device.waitSeconds(0.1);
        }
        List<String> texts = device.activityTexts();
        assertTrue(texts.contains("Latest"));
        assertTrue(texts.contains("Live"));
        // Checked once, right after Latest appears, so a vote tab added later would not be caught.
        assertFalse(texts.contains("Vote"));
        assertFalse(texts.contains("Leaderboard"));
    }
}
