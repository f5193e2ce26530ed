/*
 * Robolectric tests that drive the app's start on a Device against a stub LViS server. They cover
 * the home screen, the project chooser, the retry dialog and the forced and optional update
 * dialogs. Each test starts the device, lets the server fail or change a setting, then waits for
 * texts it reads from the JSON fixtures through Show.read. The device, server and LViS singleton
 * are shared state, so closeShow resets all three after every test.
 */
package co.evrato.fancompanion.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.device.Device;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import stub.server.Show;
import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as the launcher runs it (the same Device as run.sh): config, project, settings, update check, the
 * home screen; and the splash's chooser, retry and update dialogs. On a 640dp-high phone, so that the feed shows a
 * titled element under the settings' promo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class StartTest {

    /**
     * The config path the server is told to fail, so that the config fetch fails while the network
     * is up.
     */
    private static final String CONFIG = "/fc/app/static/config-prod.json";

    private final Device device = new Device(System.out);
    private final LViSServer show = LViSServer.show();
    /**
     * The project fixture; its uuid is compared with the project LViS has loaded and also builds
     * the settings path.
     */
    private final JsonObject project = JsonParser.parseString(Show.read("lvis/project.json")).getAsJsonObject();
    private final String uuid = project.get("uuid").getAsString();

    public StartTest() throws Exception {
    }

    @After
    public void closeShow() {
        // LViS is a singleton that outlives this instance, so it is closed here to keep the next
        // test's getProjectUuid from seeing this test's project.
        device.quit();
        show.clear();
        LViS.getInstance().close();
    }

    @Test
    public void launcherReachesTheHomeScreenWithTheShowsTabsAndLatestFeed() throws Exception {
        device.start();
        assertTrue(feedShows());
        List<String> texts = device.activityTexts();
        // Every tab caption in the settings fixture must appear among the activity's texts.
        for (JsonElement tab : settings().getAsJsonArray("tabs")) {
            assertTrue(texts.contains(tab.getAsJsonObject().get("caption").getAsString()));
        }
        assertEquals(uuid, LViS.getInstance().getProjectUuid());
        // the home screen follows the device's orientation while it lives, and no longer once it is gone
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // Exactly one sensor listener is registered while home lives, and none once the device has
        // quit.
        assertEquals(1, sensors.getListeners().size());
        device.quit();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void withTwoProjectsTheOnePickedIsLoaded() throws Exception {
        // A second listed project makes the start show a chooser; it uses a distinct uuid but the
        // real project's host.
        show.listProject("Rehearsal", "0d6e1f20-3a4b-4c5d-8e9f-a0b1c2d3e4f5", project.get("host").getAsString());
        device.start();
        assertTrue(device.waitForText("Rehearsal", 10));
        device.tap("\"" + project.get("name").getAsString() + "\"");
        assertTrue(feedShows());
        assertEquals(uuid, LViS.getInstance().getProjectUuid());
    }

    /** No network, then the config, then the settings failing at the server: each time the retry dialog, until home. */
    @Test
    public void theRetryDialogUntilTheStartCanGoOn() throws Exception {
        // Settings are stored under a folder named after the uuid's first two characters, e.g.
        // uuid "ab12…" gives /projects/ab/ab12…/settings.json.
        String settingsPath = "/projects/" + uuid.substring(0, 2) + "/" + uuid + "/settings.json";
        device.network(false);
        device.start();
        assertTrue(device.waitForText(text(R.string.theme_localizable_error_no_internet_connection_string), 10));
        device.network(true);
        show.setFailing(CONFIG, true);
        device.tap("\"" + text(R.string.theme_localizable_retry_string) + "\"");
        assertTrue(device.waitForText(text(R.string.theme_localizable_generic_error_string), 10));
        show.setFailing(CONFIG, false);
        show.setFailing(settingsPath, true);
        device.tap("\"" + text(R.string.theme_localizable_retry_string) + "\"");
        // The generic error text was already shown before this tap, so the pause lets the retry
        // run before that text is looked for again.
        device.waitSeconds(1);
        assertTrue(device.waitForText(text(R.string.theme_localizable_generic_error_string), 10));
        show.setFailing(settingsPath, false);
        device.tap("\"" + text(R.string.theme_localizable_retry_string) + "\"");
        assertTrue(feedShows());
    }

    @Test
    public void aMinimumVersionAboveTheAppsForcesTheUpdate() throws Exception {
        // setSetting returns the previous value, which the finally block restores for later tests;
        // 99.0.0 is set to be above the app's version.
        String before = show.setSetting("android_min_version", "99.0.0");
        try {
            device.start();
            assertTrue(device.waitForText(settings().get("min_version_upgrade_cta").getAsString(), 10));
            // A forced update must offer no way to continue.
            assertFalse(device.visibleTexts().contains(text(R.string.theme_localizable_continue_string)));
            Activity splash = device.top();
            device.tap("\"" + text(R.string.theme_localizable_close_string) + "\"");
            assertTrue(splash.isFinishing() || splash.isDestroyed());
            // After the close tap finishes the splash, no activity is left on top, so the app has
            // exited.
            device.waitSeconds(4);
            assertEquals(null, device.top());
        } finally {
            show.setSetting("android_min_version", before);
        }
    }

    @Test
    public void aRecommendedVersionAboveTheAppsMayBeSkipped() throws Exception {
        String before = show.setSetting("android_recommended_version", "99.0.0");
        try {
            device.start();
            assertTrue(device.waitForText(settings().get("recommended_version_upgrade_cta").getAsString(), 10));
            // The optional update is skipped by continuing, which must still reach home.
            device.tap("\"" + text(R.string.theme_localizable_continue_string) + "\"");
            assertTrue(feedShows());
        } finally {
            show.setSetting("android_recommended_version", before);
        }
    }

    private static JsonObject settings() throws Exception {
        // Only the settings' "all" object is used for captions and upgrade texts.
        return JsonParser.parseString(Show.read("lvis/settings.json")).getAsJsonObject().getAsJsonObject("all");
    }

    /** Waits (20 s at most) until the home screen's feed (under any dialog over it) shows an element of the latest event's history. */
    private boolean feedShows() throws Exception {
        JsonObject latest = JsonParser.parseString(Show.read("lvis/events/1-latest.json")).getAsJsonObject();
        // Polls up to 100 times at 0.2 s intervals, giving the 20 s limit; timeline elements
        // without a title_text are skipped, and a match counts only while HomeActivity is on top.
        for (int i = 0; i < 100; i++) {
            for (JsonElement element : latest.getAsJsonArray("timeline")) {
                JsonElement title = element.getAsJsonObject().getAsJsonObject("custom_fields").getAsJsonObject("all").get("title_text");
                if (title != null && device.top() instanceof HomeActivity && device.activityTexts().contains(title.getAsString())) {
                    return true;
                }
            }
            device.waitSeconds(0.2);
        }
        return false;
    }

    private static String text(int id) {
        // Resolves a string resource through the test application, so the texts match those the
        // app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
