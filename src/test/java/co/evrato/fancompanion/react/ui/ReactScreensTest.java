/*
 * Starts the app and inspects the ReactRootView instances in the top activity's view tree. Each
 * root's JS module name picks out the component, and its payload app property, a JSON string, is
 * what it was launched with. Those payloads are compared with the show stub's project and settings
 * files, read with Show.read. waitForRoot polls the tree for the n-th root of a component, so a
 * test can wait for a child screen stacked over the first, while JS calls go in through device.js.
 * closeShow quits the device, closes LViS and resets the shared show stub after every test.
 */
package co.evrato.fancompanion.react.ui;

import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.device.Device;

import com.facebook.react.ReactRootView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.Show;
import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The React tabs from the start (music, buzzer, challenge results): what each component is launched with, and its JS calls. */
@RunWith(RobolectricTestRunner.class)
public class ReactScreensTest {

    /**
     * A fresh device for each test; System.out receives its log lines.
     */
    private final Device device = new Device(System.out);

    @After
    public void closeShow() {
        device.quit();
        LViS.getInstance().close();
        LViSServer.show().reset();
    }

    @Test
    public void theMusicTabGetsThePlaylistsAndAMusicLinkStacksAChildScreen() throws Exception {
        device.start();
        JsonObject assets = JsonParser.parseString(Show.read("lvis/project.json")).getAsJsonObject().getAsJsonObject("assets");
        JsonObject music = payload(waitForRoot("Music", 0));
        // music_url must be the data of the first music-tracker asset in the project file.
        assertEquals(assets.getAsJsonArray("music-tracker").get(0).getAsJsonObject().get("data").getAsString(),
                music.get("music_url").getAsString());
        assertEquals("/music", music.get("uri").getAsString());

        device.js("onOpenUri", "{\"is_live\":false,\"payload\":[\"/music/playlists/7\"]}");
        // Root 1 is the child screen stacked over root 0; it keeps the parent's music_url and
        // takes the URI the JS asked for.
        JsonObject child = payload(waitForRoot("Music", 1));
        assertEquals("/music/playlists/7", child.get("uri").getAsString());
        assertEquals(music.get("music_url"), child.get("music_url"));
    }

    @Test
    public void theBuzzerTabTakesTheSettingsSkinsAndSavesTheOneSelected() throws Exception {
        device.start();
        JsonObject buzzer = payload(waitForRoot("Buzzer", 0));
        assertEquals("classic", buzzer.get("buzzer_skin").getAsString());
        assertEquals(0, buzzer.getAsJsonArray("unlocked_skins").size());
        // app_setup carries the settings' buzzer_skin list, two entries in the stub's settings.
        assertEquals(2, buzzer.getAsJsonObject("app_setup").getAsJsonArray("buzzer_skin").size());

        device.js("onSkinSelect", "{\"is_live\":false,\"payload\":[\"gold\"]}");
        // Selecting a skin emits the full buzzer state, with the new skin and the unchanged
        // unlocked list.
        assertEquals("{\"buzzer_skin\":\"gold\",\"unlocked_skins\":[]}", lastJs("buzzer-state-change"));
    }

    @Test
    public void theResultsTabShowsTheChallengeResults() throws Exception {
        device.start();
        // The prompt is dismissed only if it appears within 20 s.
        if (device.waitForText("Not now", 20)) {
            device.tap("\"Not now\"");
        }
        device.tap("\"Results\"");
        assertTrue(device.waitForText("ChallengeResults", 10));
        JsonObject results = payload(waitForRoot("ChallengeResults", 0));
        // The results screen's app_setup must equal the "all" object of the stub's settings file.
        assertEquals(JsonParser.parseString(Show.read("lvis/settings.json")).getAsJsonObject().get("all"), results.get("app_setup"));
    }

    /** The payload (JSON) of the last event of this name the app emitted to JS. */
    private String lastJs(String name) {
        String last = null;
        for (Map.Entry<String, Object> event : device.jsEvents()) {
            if (event.getKey().equals(name)) {
                // Overwritten by each later match, so the newest event wins; null when none has
                // this name.
                last = JsonParser.parseString(event.getValue().toString()).getAsJsonObject().get("payload").toString();
            }
        }
        return last;
    }

    private static JsonObject payload(ReactRootView root) {
        return JsonParser.parseString(root.getAppProperties().getString("payload")).getAsJsonObject();
    }

    /** The n-th (0 first) root view running this component in the top activity, waiting for it. */
    private ReactRootView waitForRoot(String component, int n) {
        // Up to 200 polls 0.1 s apart, about 20 s of device time, rebuilding the list each time
        // because the tree may change between polls.
        for (int i = 0; i < 200; i++) {
            List<ReactRootView> roots = new ArrayList<>();
            collect(device.top().getWindow().getDecorView(), component, roots);
            // Roots are counted in depth-first order, so n means the n-th one found in the tree.
            if (roots.size() > n) {
                return roots.get(n);
            }
            device.waitSeconds(0.1);
        }
        // Fails the test when the root never appears.
        throw new AssertionError("no " + component + " #" + n);
    }

    private static void collect(View view, String component, List<ReactRootView> roots) {
        // The root is added before its children are searched, so parents come before roots nested
        // inside them.
        if (view instanceof ReactRootView && component.equals(((ReactRootView) view).getJSModuleName())) {
            roots.add((ReactRootView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), component, roots);
            }
        }
    }
}
