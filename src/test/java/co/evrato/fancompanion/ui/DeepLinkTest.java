/*
 * Walks one session through the app's link routes: a dynamic link carrying appUri, a series of
 * foreground pushes with targets sent through target(), and a URI event from the player layer's
 * page via jsNativeBridge. Each step is checked by what it leaves behind. That is the selected
 * home tab through waitForTab, the fragment in fragment_container for overlay routes, or the top
 * activity. The steps depend on their order: later ones use the HomeActivity captured after the
 * first link, and the back presses that return to it.
 */
package co.evrato.fancompanion.ui;

import android.graphics.Rect;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.react.ui.AppleMusicFragment;
import co.evrato.fancompanion.ui.navigation.menu.MenuItemFragment;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;
import co.evrato.mercury.selfie.SelfieActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.evrato.lvis.core.LViS;

import static co.evrato.fancompanion.services.fcm.PushTest.waitForTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each route of HomeActivity.openAnyURI, reached as the app is: a dynamic link, a push target, the player layer's URI. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DeepLinkTest {

    private final Device device = new Device(System.out);

    @After
    public void close() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void eachRouteOpensItsScreen() throws Exception {
        // The inner URL is encoded into the link parameter, so its own query survives inside the
        // outer one.
        device.open("https://app.links.example/?link=" + Uri.encode("https://companion-app.example/?appUri=/leaderboard"));
        assertTrue(waitForTab(device, "/leaderboard"));
        assertTrue(device.waitForText("Not now", 10));
        // Dismissed so the pushes' dialogs that follow are the ones tapped.
        device.tap("\"Not now\"");
        HomeActivity home = (HomeActivity) device.top();

        target("/voting-history");
        // Menu routes open as an overlay fragment rather than a tab, so the item's type is
        // checked.
        assertEquals("voting-history", ((MenuItemFragment) overlay(home)).getItem().type);
        target("/profile");
        assertEquals("profile", ((MenuItemFragment) overlay(home)).getItem().type);
        target("/shop?collection=merch");
        // The target carries a query, but the tab is matched by /shop alone.
        assertTrue(waitForTab(device, "/shop"));
        target("/music/playlists/7");
        assertTrue(waitForTab(device, "/music"));
        AppleMusicFragment child = (AppleMusicFragment) HomeActivity.getMusicFragment(home).getChildFragmentManager().findFragmentByTag("AppleMusicFragment");
        // The music child fragment receives the full path, and its view must be visible on screen,
        // not only attached.
        assertEquals("/music/playlists/7", child.data);
        assertTrue(child.getView().getGlobalVisibleRect(new Rect()));
        target("/selfie");
        assertEquals(SelfieActivity.class, device.top().getClass());
        // Back from SelfieActivity returns to home for the next push.
        device.back();

        target("/latest?eventId=4a8d0c12-9e3b-4c55-b1f0-6a7b8c9d0e11&elementId=0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a04");
        assertTrue(waitForTab(device, "/latest"));
        device.waitSeconds(1);
        // The elementId from the query ends the chromeless URL given to the latest tab's web
        // fragment.
        assertEquals("https://web.example/chromeless/0e1f2a3b-4c5d-4e6f-8a9b-0c1d2e3f4a04",
                home.getLatestFragment().gtlFragment.getArguments().getString(AdvancedWebviewFragment.KEY_URL));

        // Closes the opened element so the feed item can be tapped.
        device.back();
        device.tap("\"Play along with the final\"");
        assertEquals(PlayerLayerActivity.class, device.top().getClass());
        // Sends the page's native bridge an onOpenUri event asking for /live, as the player
        // layer's page would.
        device.page("jsNativeBridge", "eventToBeCatched", "uri", "{\"name\": \"onOpenUri\", \"value\": \"/live\"}");
        assertTrue(waitForTab(device, "/live"));
    }

    /** A push in the foreground with the target, its dialog's OK tapped. */
    private void target(String target) {
        // The target is inserted into the JSON as is, so it must not contain quotes or
        // backslashes.
        device.push("{\"title\": \"Tonight\", \"body\": \"Have a look\", \"target\": \"" + target + "\"}");
        assertTrue(device.waitForText("Have a look", 5));
        device.tap("ok");
        // One second for the route to act; the overlay and activity checks after this call read
        // once without polling.
        device.waitSeconds(1);
    }

    /**
     * Whatever fragment occupies fragment_container now, or null if none; callers cast it.
     */
    private static Fragment overlay(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
