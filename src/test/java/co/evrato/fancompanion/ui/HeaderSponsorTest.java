/*
 * Sets app_header_target to external, taps the header sponsor logo and inspects the last intent
 * the device recorded as leaving the app. An external target must give a plain ACTION_VIEW of the
 * sponsor page with no Custom Tabs session extra. AgeGateTest, by contrast, expects that extra.
 * The old setting is written back in finally.
 */
package co.evrato.fancompanion.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The header sponsor's logo (no age gate): a tap opens app_header_click as app_header_target says. */
@RunWith(RobolectricTestRunner.class)
public class HeaderSponsorTest {

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();

    @After
    public void closeShow() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void theSponsorsLinkOpensOutsideTheAppWhenItsTargetIsExternal() throws Exception {
        String target = show.setSetting("app_header_target", "external");
        try {
            device.startPastTheBuzzerPromotion(20);
            // Gives the header and its logo time to load before the tap.
            device.waitSeconds(2);
            device.tap("header_sponsor_logo");
            List<Intent> outside = device.outside();
            // The newest outside intent is the tap's, and any recorded earlier are ignored; an
            // empty list would throw here.
            Intent opened = outside.get(outside.size() - 1);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse("https://web.example/pages/sponsor"), opened.getData());
            assertFalse(opened.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        } finally {
            show.setSetting("app_header_target", target);
        }
    }
}
