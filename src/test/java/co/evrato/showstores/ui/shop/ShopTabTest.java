/*
 * Robolectric tests that drive the fan app's shop tab through Device, against the stub show and
 * shop servers. Each test first calls openShopTab, which starts the app past the promotion and
 * taps the Shop tab, and then waits for texts to appear. Shop.shop().requests() is a log of every
 * shop request, shared across the whole run; the tests read it to check the user agent and to
 * count reloads. closeShow runs after every test and resets the device, the show server and the
 * LViS instance, so each test starts from nothing.
 */
package co.evrato.showstores.ui.shop;

import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Request;
import stub.server.lvis.LViSServer;
import stub.server.shop.Shop;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shop tab from the start, on the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabTest {

    private final Device device = new Device(System.out);

    /**
     * The show server and LViS are reached statically rather than per test, so they are cleared
     * here; otherwise the next test would inherit this test's show and connection.
     */
    @After
    public void closeShow() {
        device.quit();
        LViSServer.show().clear();
        LViS.getInstance().close();
    }

    private void openShopTab() {
        device.startPastTheBuzzerPromotion(20);
        device.tap("\"Shop\"");
        // The extra second gives the tab's page time to start loading before any test looks for
        // its texts.
        device.waitSeconds(1);
    }

    @Test
    public void theNavPagesAsTabsInTheShopsAgentAndTheBasketCountsWhatIsAdded() {
        openShopTab();
        assertTrue(device.waitForText("Team T-shirt", 10));
        assertTrue(device.visibleTexts().contains("Accessories"));
        // Every request logged so far must carry the shop's agent marker. An empty log would pass
        // this loop without checking anything, which is why the product text is awaited first.
        for (Request request : Shop.shop().requests()) {
            assertTrue(request.header("user-agent").contains("FanShowShop"));
        }
        device.tap("\"Team T-shirt\"");
        device.tap("\"Add to basket\"");
        TextView quantity = device.top().findViewById(R.id.quantityIconNumber);
        // Polls the basket badge up to 50 times, 0.2 s apart (about 10 s), and stops as soon as it
        // reads 1. If it never does, the assert below fails with the badge's actual text.
        for (int i = 0; i < 50 && !"1".equals(quantity.getText().toString()); i++) {
            device.waitSeconds(0.2);
        }
        assertEquals("1", quantity.getText().toString());
        device.tap("basketButton");
        // The basket lists each line as quantity × name, so one added T-shirt reads "1 × Team
        // T-shirt".
        assertTrue(device.waitForText("1 × Team T-shirt", 10));
    }

    @Test
    public void aSearchOpensTheSearchUrlWithTheQuery() {
        openShopTab();
        device.tap("searchButton");
        // Checks the hint text to show that the search field is the one that opened.
        assertEquals("Search the shop", ((TextView) device.top().findViewById(R.id.searchEditText)).getHint().toString());
        device.type("searchEditText", "mug");
        device.enter("searchEditText");
        assertTrue(device.waitForText("Show mug", 10));
    }

    /** A collection from the Xplore menu's /shop link, a product from an app link; WhatsApp handed out; the basket after. */
    @Test
    public void deepLinksOpenACollectionAndAProductAndTheBasketStillOpens() {
        openShopTab();
        device.tap("\"More\"");
        device.waitSeconds(1);
        device.scroll("\"Show merchandise\"");
        device.tap("\"Show merchandise\"");
        assertTrue(device.waitForText("Team T-shirt", 10));
        device.tap("\"Team T-shirt\"");
        device.tap("\"Share on WhatsApp\"");
        // outside() holds the intents handed to other apps. The first one must be the share link,
        // with the product name in its query, where spaces become plus signs.
        assertTrue(device.outside().get(0).getDataString().startsWith("https://api.whatsapp.com/send?text=Team+T-shirt"));
        // An app link with appUri=/shop and a product slug. Seeing that product's price proves the
        // product page opened.
        device.open("https://companion-app.example/?appUri=/shop&product=show-mug");
        assertTrue(device.waitForText("£8.00", 10));
        device.waitSeconds(1);
        device.tap("basketButton");
        // Nothing was added to the basket in this test, so the basket must open empty after the
        // deep links.
        assertTrue(device.waitForText("Your basket is empty.", 10));
    }

    @Test
    public void theShopReloadsWhenTheShowReconnects() {
        openShopTab();
        assertTrue(device.waitForText("Team T-shirt", 10));
        // before is the size of the request log once the page is up. Any later growth can only
        // come from a reload.
        int before = Shop.shop().requests().size();
        LViSServer.show().dropSockets();
        // dropSockets cuts the show's connections. The loop then waits up to 100 × 0.2 s = 20 s
        // for the shop to make any new request.
        for (int i = 0; i < 100 && Shop.shop().requests().size() == before; i++) {
            device.waitSeconds(0.2);
        }
        assertTrue(Shop.shop().requests().size() > before);
    }
}
