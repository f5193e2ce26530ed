/*
 * End-to-end tests of the default Auth0 vote tab on a simulated Device against the LViSServer
 * show. The class also provides the static helpers openVoteTab, waitFor, props and results, which
 * the other vote tests import. Sign-in sets an account through WebAuthProvider.setAccount, with a
 * flag for a confirmed address, and then taps the register button. After that the React vote
 * screen is driven with device.js calls and observed through props and jsEvents. close clears the
 * account, the show's clock offset and the LViS singleton, so every test starts from the
 * registration prompt.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger;

import com.auth0.android.provider.WebAuthProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.Supplier;

import stub.server.lvis.LViSServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The vote tab of the default build (auth0) from the start: registration prompt, the Auth0 sign-in, the signer, the
 * Enmasse login and the vote screen; votes counted by the show; several users on one device; the logout alert; the
 * signer's and the app's e-mail checks; the vote trigger.
 */
@RunWith(RobolectricTestRunner.class)
public class Auth0VoteTest {

    /**
     * Event id under which triggeredVoteOpensWhileItsTriggerRuns publishes and revokes its two
     * elements.
     */
    public static final String VOTE_EVENT = "c3f5a7b9-1d2e-4f60-8a71-3c4d5e6f7a33";

    private final Device device = new Device(System.out);
    /**
     * The show server the app talks to; tokenExpiredAtTheSigner moves its clock, and close puts it
     * back.
     */
    private final LViSServer show = LViSServer.show();

    @After
    public void close() {
        device.quit();
        // Clears the sign-in account, so no test inherits the previous test's user.
        WebAuthProvider.setAccount(null, true);
        show.setClockOffset(0);
        LViS.getInstance().close();
    }

    /** Starts the app and opens the vote tab: the registration prompt. */
    public static void openVoteTab(Device device) {
        device.start();
        // The Not now prompt may or may not appear; it is tapped only if it shows within 10 s, so
        // the start path is the same either way.
        if (device.waitForText("Not now", 10)) {
            device.tap("\"Not now\"");
        }
        device.tap("\"Vote\"");
        device.waitSeconds(1);
    }

    /**
     * Checks every 0.1 s, up to 200 times (about 20 s of device time), then once more, so a
     * condition that turns true during the last wait still counts.
     */
    public static boolean waitFor(Device device, Supplier<Boolean> what) {
        for (int i = 0; i < 200; i++) {
            if (what.get()) {
                return true;
            }
            device.waitSeconds(0.1);
        }
        return what.get();
    }

    public static JsonObject props(Device device, String component) {
        String payload = device.jsProps(component);
        // Null when the component has no props on screen, so props(...) != null means that React
        // component is showing; otherwise the JSON payload is parsed as an object.
        return payload == null ? null : JsonParser.parseString(payload).getAsJsonObject();
    }

    private boolean signIn(String user) throws Exception {
        // The second argument marks the address as confirmed;
        // unconfirmedAddressIsAskedForBeforeTheSigner passes false to get the confirmation path
        // instead.
        WebAuthProvider.setAccount(user, true);
        device.tap("vote_register_button");
        boolean open = waitFor(device, () -> props(device, "Vote") != null);
        // Sent after the wait, so the shown vote screen receives the rendered message (a vote, not
        // live).
        device.js("onJsRendered", "{\"is_vote\":true,\"is_live\":false}");
        // Reports only whether the Vote component appeared.
        return open;
    }

    private void signOut() throws Exception {
        // Calls the logout handler directly, expects the sign-out alert at once, and confirms it
        // with ok.
        device.js("onLogout", "{}");
        assertTrue(device.visibleTexts().contains("Do you want to sign out?"));
        device.tap("ok");
        assertTrue(device.waitForText("Register to vote", 10));
    }

    @Test
    public void usersSignInVoteAndSignOutEachKeepingTheirVotes() throws Exception {
        openVoteTab(device);
        assertTrue(device.visibleTexts().contains("Register to vote"));
        assertTrue(signIn("fan-a"));
        assertEquals(false, props(device, "Vote").get("is_voted").getAsBoolean());

        // 2 votes on the first option and 3 on the third: the master poll allows 2 options and 5 votes a user
        device.js("onMultivote", "{\"is_vote\":true,\"is_live\":false,\"payload\":[[0,2],[2,3]]}");
        // The result of waitFor is ignored here; the next line's assertEquals reports the actual
        // results if the poll timed out.
        waitFor(device, () -> results(device).equals("2 0 3"));
        assertEquals("2 0 3", results(device));
        // past the poll's limit per user: kept as the user's vote on the device, not counted by the show
        device.js("onMultivote", "{\"is_vote\":true,\"is_live\":false,\"payload\":[[1],[1]]}");
        // A fixed two-second wait, because the results must stay the same and there is no change
        // to wait for.
        device.waitSeconds(2);
        assertEquals("2 0 3", results(device));

        signOut();
        assertTrue(signIn("fan-b"));
        assertEquals(false, props(device, "Vote").get("is_voted").getAsBoolean());
        signOut();
        assertTrue(signIn("fan-a"));
        // fan-a gets back the last vote [[1],[1]] kept on the device, although the show counted
        // only the first vote.
        assertEquals("[1, 1]", props(device, "Vote").get("votes").getAsString());
        // The counted vote [[0,2],[2,3]] is logged flattened: options 0,2 followed by counts 2,3.
        assertTrue(VoteLogger.currentLogs().toString().contains("saveVotesForCurrentUser votes=[0, 2, 2, 3]"));
    }

    /** An address not yet confirmed: the thanks screen, then the app's own error until it is, then the vote. */
    @Test
    public void unconfirmedAddressIsAskedForBeforeTheSigner() throws Exception {
        openVoteTab(device);
        // false leaves the address unconfirmed, so registering leads to the thanks screen rather
        // than the vote.
        WebAuthProvider.setAccount("fan-new", false);
        device.tap("vote_register_button");
        assertTrue(device.waitForText("Thanks for registering", 10));
        device.tap("vote_register_thanks_button");
        assertTrue(device.waitForText("Please confirm your e-mail address first.", 10));
        // With the address now confirmed, Try again reaches the vote screen.
        WebAuthProvider.setAccount("fan-new", true);
        device.tap("\"Try again\"");
        assertTrue(waitFor(device, () -> props(device, "Vote") != null));
    }

    /** The signer's clock past the token's expiry: 408, the expired sign-in error, whose retry fails the same way. */
    @Test
    public void tokenExpiredAtTheSigner() throws Exception {
        openVoteTab(device);
        // Moves the show's clock two days ahead, past the token's expiry, so the signer refuses
        // the sign-in.
        show.setClockOffset(2 * 24 * 3600);
        WebAuthProvider.setAccount("fan-late", true);
        device.tap("vote_register_button");
        assertTrue(device.waitForText("Your sign-in has expired. Please sign in again.", 10));
        device.tap("\"Try again\"");
        // The offset is still in place, so the retry gets the same error.
        assertTrue(device.waitForText("Your sign-in has expired. Please sign in again.", 10));
    }

    /** A vote with ui_vote_trigger shows only while a vote_trigger element runs, and only to a signed-in user. */
    @Test
    public void triggeredVoteOpensWhileItsTriggerRuns() throws Exception {
        openVoteTab(device);
        assertTrue(signIn("fan-d"));
        // The finally block revokes both elements even when an assertion fails, so later tests
        // never see them.
        try {
            show.publish(VOTE_EVENT, "2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d05");
            // With only the first element published, VoteClosed shows; publishing the second opens
            // Vote for the element ending 5d05.
            assertTrue(waitFor(device, () -> props(device, "VoteClosed") != null));
            show.publish(VOTE_EVENT, "2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d06");
            assertTrue(waitFor(device, () -> props(device, "Vote") != null
                    && props(device, "Vote").get("element_id").getAsString().endsWith("5d05")));

            // signed out, the trigger's end changes nothing over the registration
            signOut();
            show.revoke(VOTE_EVENT, "2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d06");
            device.waitSeconds(2);
            assertTrue(device.visibleTexts().contains("Register to vote"));
        } finally {
            show.revoke(VOTE_EVENT, "2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d06");
            show.revoke(VOTE_EVENT, "2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d05");
            device.waitSeconds(2); // the screen takes the change before the app is left
        }
    }

    /** The last results the vote screen was sent, as votes per option ("2 0 3"), or "". */
    public static String results(Device device) {
        // Starts empty, so a device with no results event gives "".
        String last = "";
        try {
            // Walks the events in order and overwrites last on each results event, so the final
            // one wins. Each payload entry's votes are joined with spaces; for example, votes 2, 0
            // and 3 give "2 0 3".
            for (Map.Entry<String, Object> event : device.jsEvents()) {
                if (event.getKey().equals("results")) {
                    StringBuilder votes = new StringBuilder();
                    for (JsonElement option : JsonParser.parseString((String) event.getValue()).getAsJsonObject().getAsJsonArray("payload")) {
                        votes.append(votes.length() > 0 ? " " : "").append(option.getAsJsonObject().get("votes"));
                    }
                    last = votes.toString();
                }
            }
        } catch (Exception e) {
            // Rethrown unchecked, so callers, including the Supplier lambdas given to waitFor,
            // need not declare it.
            throw new IllegalStateException(e);
        }
        return last;
    }
}
