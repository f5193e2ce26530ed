/*
 * Drives push registration and delivery, and reads the registration results back from aws-sns.json
 * in the app's files directory. Each test first reaches the home screen with Play services on. It
 * then either checks which topic ARNs are subscribed for the token's endpoint, or fires a push and
 * waits for the tab it targets. The static helpers startHome, waitForHome, waitForTab and sns are
 * also used by other test classes, and all of them poll in 0.2-second steps. @After puts back the
 * default time zone captured when the test instance was built, so a zone chosen by one test does
 * not carry into the next.
 */
package co.evrato.fancompanion.services.fcm;

import android.app.Activity;

import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.HomeActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Push from the start: the SNS registration and its topics, the time-zone topics, a push in the background and in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Prefix cut from each TopicArn by its length, so only the topic name remains, e.g. TOPIC +
     * "fan-companion-all" becomes "fan-companion-all".
     */
    static final String TOPIC = "arn:aws:sns:eu-west-1:000000000000:";

    private final Device device = new Device(System.out);
    /**
     * Captured when the instance is built, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void close() {
        device.quit();
        TimeZone.setDefault(zone);
        LViS.getInstance().close();
    }

    /** The instance-id token becomes an SNS endpoint on the main and the time-zone topic; a new token does again. */
    @Test
    public void theTokenIsRegisteredWithItsTopicsAndRegisteredAgainWhenRefreshed() {
        device.timeZone("Europe/London");
        startHome(device);
        // The token the app saved in the instance-id preferences, used below to find its endpoint.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid", 0).getString("token", "");
        assertEquals("[fan-companion-all, fan-companion-dev-europe]", topicsOf(token, 2).toString());

        // The same topics are expected under the new token, so registration has to be redone for
        // it.
        device.newToken("refreshed-token");
        assertEquals("[fan-companion-all, fan-companion-dev-europe]", topicsOf("refreshed-token", 2).toString());
    }

    /** A changed offset asks; accepted, the subscription moves from the old zone's topic to the new one's. */
    @Test
    public void aChangedTimeZoneMovesTheSubscriptionWhenAccepted() {
        device.timeZone("Europe/London");
        startHome(device);
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid", 0).getString("token", "");
        assertEquals("[fan-companion-all, fan-companion-dev-europe]", topicsOf(token, 2).toString());
        // The restart below keeps using this token, whose topics are read again after the move.
        device.quit();

        device.timeZone("America/New_York");
        device.playServices(true);
        device.start();
        assertTrue(device.waitForText(AppSetup.getString("timezone_change_body"), 20));
        device.tap("ok");
        assertTrue(waitForHome(device));
        assertEquals("[fan-companion-all, fan-companion-dev-americas]", topicsOf(token, 2).toString());
    }

    /** In the background a notification that opens the splash with its target; in the foreground a dialog whose OK opens it. */
    @Test
    public void aPushShowsANotificationInTheBackgroundAndADialogInTheForeground() {
        startHome(device);
        // Puts the app in the background, so the push arrives as a notification rather than a
        // dialog.
        device.home();
        device.push("{\"title\": \"Tonight\", \"body\": \"The leaderboard is out\", \"target\": \"/leaderboard\"}");
        device.tapNotification();
        assertTrue(waitForTab(device, "/leaderboard"));

        // The app is now in the foreground on the opened tab, so this push shows a dialog with its
        // body.
        device.push("{\"title\": \"Tonight\", \"body\": \"Vote now\", \"target\": \"/vote\"}");
        assertTrue(device.waitForText("Vote now", 5));
        device.tap("ok");
        assertTrue(waitForTab(device, "/vote"));
    }

    static void startHome(Device device) {
        device.playServices(true);
        device.start();
        assertTrue(waitForHome(device));
    }

    static boolean waitForHome(Device device) {
        // Up to 100 polls of 0.2 s, about 20 s; stops once HomeActivity is on top and LViS has at
        // least one event.
        for (int i = 0; i < 100 && !(device.top() instanceof HomeActivity && LViS.getInstance().getAllEvents().size() > 0); i++) {
            device.waitSeconds(0.2);
        }
        // Only the activity is checked on return, so reaching home before any event loads still
        // gives true.
        return device.top() instanceof HomeActivity;
    }

    /** Waits until the home screen shows the tab of the uri. */
    public static boolean waitForTab(Device device, String uri) {
        for (int i = 0; i < 100; i++) {
            Activity top = device.top();
            if (top instanceof HomeActivity && LViS.getInstance().getAllEvents().size() > 0) {
                HomeActivity home = (HomeActivity) top;
                // Compares the uri of the tab at the ViewPager's current index; a home screen on
                // another tab keeps the loop waiting.
                if (uri.equals(HomeActivity.getTabList(home).get(HomeActivity.getViewPager(home).getCurrentItem()).uri)) {
                    return true;
                }
            }
            device.waitSeconds(0.2);
        }
        return false;
    }

    /** The topics (the ARN's last part) the SNS stand-in holds for the token's endpoint, once it holds the count given. */
    private TreeSet<String> topicsOf(String token, int count) {
        TreeSet<String> topics = new TreeSet<>();
        // Up to 50 rounds of 0.2 s, each rebuilding the set from a fresh read, until it holds
        // count topics; a shortfall is returned as is and shows in the caller's assertEquals.
        for (int i = 0; i < 50 && topics.size() < count; i++) {
            topics.clear();
            JsonObject sns = sns();
            String endpoint = null;
            for (Map.Entry<String, JsonElement> e : sns.getAsJsonObject("endpoints").entrySet()) {
                if (token.equals(e.getValue().getAsJsonObject().get("Token").getAsString())) {
                    // Keeps the last endpoint whose Token matches; if none matches it stays null
                    // and no subscription is collected.
                    endpoint = e.getKey();
                }
            }
            for (Map.Entry<String, JsonElement> s : sns.getAsJsonObject("subscriptions").entrySet()) {
                if (s.getValue().getAsJsonObject().get("Endpoint").getAsString().equals(endpoint)) {
                    topics.add(s.getValue().getAsJsonObject().get("TopicArn").getAsString().substring(TOPIC.length()));
                }
            }
            device.waitSeconds(0.2);
        }
        return topics;
    }

    /** What the SNS stand-in keeps in the app's files. */
    static JsonObject sns() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aws-sns.json");
        try {
            // A missing file reads as empty endpoints and subscriptions, so topicsOf simply keeps
            // polling; any read or parse error becomes an IllegalStateException.
            return file.exists() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getAsJsonObject()
                    : JsonParser.parseString("{\"endpoints\": {}, \"subscriptions\": {}}").getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
