/*
 * Takes the app from its start to a live results screen, then makes the calls a React screen's JS
 * would make through device.js, and checks what the app does in reply. The checks cover events it
 * emits back to JS, intents that leave the app, a media player, and the payload given to the next
 * screen. Every call's JSON carries is_live true and, where needed, a payload array. Each test
 * gets a fresh Device and the LViSServer show stub. closeShow quits the device, closes the LViS
 * instance and resets the show, so the next test starts with nothing published.
 */
package co.evrato.fancompanion.react;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import co.evrato.fancompanion.device.Device;

import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stub.server.lvis.LViSServer;
import stub.server.media.Media;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The React bridge's calls from the JS side of a live element screen, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ReactBridgeTest {

    /**
     * Ids given to show.publish: LIVE is always the first argument, and SWING or RESULTS the
     * second.
     */
    private static final String LIVE = "9b2e4f61-0c7d-4e8a-9f13-2b3c4d5e6f22";
    private static final String SWING = "1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c06";
    private static final String RESULTS = "1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c09";

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();

    @After
    public void closeShow() {
        device.quit();
        LViS.getInstance().close();
        show.reset();
    }

    @Test
    public void whatJsSavesByKeyComesBackToTheResultsScreen() throws Exception {
        openLiveResults();
        // The json value is itself JSON text, escaped once for JSON and once again for Java; the
        // test checks it comes back unchanged.
        device.js("saveByKey", "{\"is_live\":true,\"payload\":[{\"key\":\"night\",\"json\":\"{\\\"stars\\\":2}\"}]}");
        device.js("getByKey", "{\"is_live\":true,\"payload\":[\"night\"]}");
        // Gives the device time to run what the app queued before its reply is read from the
        // events.
        device.waitSeconds(0.5);
        // The expected text is the payload as gson prints it, with its keys in the order shown.
        assertEquals("{\"json\":\"{\\\"stars\\\":2}\",\"key\":\"night\"}", lastJs("get-by-key"));
    }

    @Test
    public void linksOpenInACustomTabOrOutsideTheApp() throws Exception {
        openLiveResults();
        device.js("onOpenUrl", "{\"is_live\":true,\"payload\":[{\"type\":\"internal\",\"url\":\"https://web.example/pages/faq\"}]}");
        device.js("onOpenUrl", "{\"is_live\":true,\"payload\":[{\"type\":\"external\",\"url\":\"https://web.example/pages/terms\"}]}");
        List<Intent> outside = device.outside();
        assertEquals(2, outside.size());
        assertEquals("https://web.example/pages/faq", outside.get(0).getDataString());
        // The internal link carries EXTRA_SESSION, so it is a custom-tab intent; the external one
        // below must not carry it.
        assertTrue(outside.get(0).hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals("https://web.example/pages/terms", outside.get(1).getDataString());
        assertFalse(outside.get(1).hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void aSoundIsDownloadedCachedAndPlayed() throws Exception {
        openLiveResults();
        device.js("onPlaySound", "{\"is_live\":true,\"payload\":[\"https://media.example/sound/buzz.mp3\"]}");
        boolean playing = false;
        // Polls up to 100 times, every 0.05 s of device time, so about 5 s in all, until any media
        // player is playing.
        for (int i = 0; i < 100 && !playing; i++) {
            device.waitSeconds(0.05);
            for (MediaPlayer player : device.mediaPlayers()) {
                playing |= player.isPlaying();
            }
        }
        assertTrue(playing);
        // The served path shows the sound was downloaded from the media stub, not found somewhere
        // else.
        assertTrue(Media.media().served().contains("/sound/buzz.mp3"));
    }

    @Test
    public void theShareSheetGetsTheElementsTitleAndLink() throws Exception {
        openLiveResults();
        device.js("onShare", "{\"is_live\":true}");
        Intent chooser = device.outside().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; subject and text are read from that
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Your night so far", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Your night so far https://companion-app.example/live", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTipShownIsKeptForTheNextScreens() throws Exception {
        openLiveResults();
        device.js("onShowTip", "{\"is_live\":true,\"payload\":[\"swipe-to-vote\"]}");
        device.waitSeconds(1.1); // the newest element is the one published last, times counted in whole seconds
        show.publish(LIVE, SWING);
        assertTrue(device.waitForText("Swing", 10));
        // The Swing text's parent is taken to be the root view of the new screen, and its payload
        // property is read.
        ReactRootView swing = (ReactRootView) ((TextView) find(device.top().getWindow().getDecorView(), "Swing")).getParent();
        JsonObject payload = JsonParser.parseString(swing.getAppProperties().getString("payload")).getAsJsonObject();
        // The tip shown on the results screen must arrive in the next screen's shown_tips.
        assertEquals("[\"swipe-to-vote\"]", payload.get("shown_tips").toString());
    }

    private static View find(View view, String text) {
        // Depth first; returns the first TextView whose text equals the given text exactly, or
        // null when none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void openLiveResults() {
        device.start();
        // The "Not now" prompt is dismissed only if it appears within 20 s; the test goes on
        // either way.
        if (device.waitForText("Not now", 20)) {
            device.tap("\"Not now\"");
        }
        device.tap("\"Live\"");
        show.publish(LIVE, RESULTS);
        // On failure, the message lists the texts that were visible.
        assertTrue(device.visibleTexts().toString(), device.waitForText("LiveGameResults", 10));
    }

    private String lastJs(String name) {
        String last = null;
        for (Map.Entry<String, Object> event : device.jsEvents()) {
            if (event.getKey().equals(name)) {
                // Keeps overwriting, so the last event with this name wins; the payload is printed
                // back as JSON text, and null means no such event.
                last = JsonParser.parseString(event.getValue().toString()).getAsJsonObject().get("payload").toString();
            }
        }
        return last;
    }
}
