/*
 * Drives the Tectonic vote tab end to end on a simulated Device against the Tectonic server class.
 * The tests set that server's service-1 vars to move the app between screens and inspect the calls
 * it recorded. endProcess and openTab are public statics that TectonicMenuTest reuses. endProcess
 * runs before and after every test, because the SDK instance, sticky EventBus events and server
 * state would otherwise carry into the next test. signedIn sets the account vars, and called
 * checks whether a call with exactly the given data was sent.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import co.evrato.fancompanion.device.Device;

import com.sybenor.android.sdk.TectonicSDK;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import stub.server.tectonic.Tectonic;
import uk.co.evrato.lvis.core.LViS;

import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Tectonic vote tab ("Leaderboard") from the start, on the stand-in Tectonic service (service 1): registration
 * through the licence check, the screens its vars call for, the errors of its calls, the ad that unlocks votes.
 */
@RunWith(RobolectricTestRunner.class)
public class TectonicVoteTest {

    private final Device device = new Device(System.out);

    @Before
    public void newProcess() {
        endProcess();
    }

    @After
    public void close() throws Exception {
        device.quit();
        endProcess();
        LViS.getInstance().close();
    }

    /** What the end of the app's process clears: the SDK's singleton and its sticky events; the service's state. */
    public static void endProcess() {
        // The static instance and the sticky events live as long as the JVM; clearing them makes
        // the next start behave like a fresh process.
        TectonicSDK.instance = null;
        EventBus.getDefault().removeAllStickyEvents();
        Tectonic.reset();
    }

    /** Starts the app and opens the given tab. */
    public static void openTab(Device device, String caption) {
        device.start();
        if (device.waitForText("Not now", 10)) {
            device.tap("\"Not now\"");
        }
        // an open vote's tab shows OPEN in turn with its caption
        device.tap(device.visibleTexts().contains(caption) ? "\"" + caption + "\"" : "\"OPEN\"");
        device.waitSeconds(1);
    }

    /** An account the service knows (the stand-in signs in nobody: the show's producer sets it). */
    private static void signedIn(int freeVotes) throws Exception {
        // Both vars belong to service 1, the only service these tests use.
        Tectonic.set(1, "userAccount.authenticated", true);
        Tectonic.set(1, "userAccount.freeVotesLeft", freeVotes);
    }

    private boolean called(String call, String data) throws Exception {
        for (JSONObject sent : Tectonic.calls(1)) {
            // A match needs the same call name and data that prints as exactly the same JSON text,
            // so key order and spacing matter; JSON null data prints as "null", which
            // anAdUnlocksVotesAfterItsCountdown relies on.
            if (sent.getString("call").equals(call) && sent.get("data").toString().equals(data)) {
                return true;
            }
        }
        return false;
    }

    /** The licence stand-in answers "not licensed" without a signed response: the app's error, no login sent. */
    @Test
    public void registrationIsRefusedByTheLicenceCheck() throws Exception {
        openTab(device, "Leaderboard");
        assertTrue(device.waitForText("Register to vote", 10));
        String error = "Something went wrong. Please try again.\nThis copy of the app could not be verified.";
        // the register screen shows while the service connects; the licence check runs once it is connected
        assertTrue(waitFor(device, () -> ShadowToast.getTextOfLatestToast() != null));
        // The toast must hold the app's generic error and the verification detail, on two lines.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        device.tap("button_register_to_vote");
        device.waitSeconds(1);
        // Exactly two toasts: the one shown on connecting and one more after tapping register.
        assertEquals(2, ShadowToast.shownToastCount());
        // The server recorded no call at all, so no login went out.
        assertTrue(Tectonic.calls(1).isEmpty());
    }

    /**
     * Open vote with its contestants (a vote the service refuses: 515), then closed with its texts, the live message,
     * the regular poll (its answers sent with the poll's id as a number, as the whittle path sends it), the whittle poll.
     */
    @Test
    public void screensFollowTheVars() throws Exception {
        // Five free votes, so tapping vote goes straight to confirm, not to the ad dialog of
        // anAdUnlocksVotesAfterItsCountdown.
        signedIn(5);
        openTab(device, "Leaderboard");
        assertTrue(device.waitForText("Vote for Ada Quill", 10));
        device.tap("button_vote");
        device.waitSeconds(2); // a second tap within half a second is dropped as a double tap
        device.tap("confirm");
        // the service has no account for this device: 515, the registration error
        assertTrue(device.waitForText("This device could not be registered to vote.", 10));
        // The vote for contestant 1 with one vote was still sent, even though the service refused
        // it.
        assertTrue(called("vote", "{\"contestantId\":1,\"votes\":1}"));
        device.tap("\"OK\"");
        // Changing a var alone moves the app to the closed screen; no tap is needed.
        Tectonic.set(1, "primaryVote.voteOpen", false);
        assertTrue(device.waitForText("Voting is closed", 10));
        assertTrue(device.visibleTexts().contains("You cast 8 votes on 2 devices. Thank you!"));
        Tectonic.set(1, "liveMessage", "The lines are now closed");
        assertTrue(device.waitForText("The lines are now closed", 10));
        device.tap("\"OK\"");

        // The three vars are set together to bring poll 1 on screen in first place.
        Tectonic.set(1, "polls.1.pollVisible", true);
        Tectonic.set(1, "polls.1.pollOpen", true);
        Tectonic.set(1, "polls.1.displayOrder", 1);
        assertTrue(device.waitForText("Which act should open the final?", 10));
        device.tap("button_vote");
        device.waitSeconds(2); // a second tap within half a second is dropped as a double tap
        device.tap("confirm");
        assertTrue(device.waitForText("This device could not be registered to vote.", 10));
        assertTrue(called("submitPoll", "{\"pollId\":1,\"answers\":[{\"questionId\":1,\"answerIds\":[1]}]}"));
        device.tap("\"OK\"");

        // Closing poll 1 and showing poll 2 switches to the whittle poll.
        Tectonic.set(1, "polls.1.pollOpen", false);
        Tectonic.set(1, "polls.2.pollVisible", true);
        Tectonic.set(1, "polls.2.pollOpen", true);
        Tectonic.set(1, "polls.2.displayOrder", 2);
        // the whittle poll, and its how-to video the first time it shows
        assertTrue(waitFor(device, () -> device.top() instanceof VideoTipActivity));
        // Back closes the video screen and returns to the poll.
        device.back();
        assertTrue(device.waitForText("Pair each act with a song", 10));
    }

    /** A region the service blocks: the geo-block dialog as soon as the tab (a page kept live beside the home) connects. */
    @Test
    public void aBlockedRegionGetsTheGeoBlockDialog() throws Exception {
        // Set before start, so the block applies from the first connection.
        Tectonic.geoBlock(true);
        device.start();
        String blocked = "Voting is only open in the UK.";
        // The Not now prompt is handled inside the polling loop because it can appear at any point
        // while waiting; no tab is tapped at all.
        assertTrue(waitFor(device, () -> {
            if (device.visibleTexts().contains("Not now")) {
                device.tap("\"Not now\"");
            }
            return device.visibleTexts().contains(blocked);
        }));
    }

    /** Out of free votes with ads on: the unlock dialog, the ad with its countdown and its click-through, then the claim. */
    @Test
    public void anAdUnlocksVotesAfterItsCountdown() throws Exception {
        // With no free votes and claimable sponsor credits, tapping vote offers the ad instead of
        // the confirm step.
        signedIn(0);
        Tectonic.set(1, "userAccount.canClaimSponsorCredits", true);
        openTab(device, "Leaderboard");
        assertTrue(device.waitForText("Vote for Ada Quill", 10));
        device.tap("button_vote");
        assertTrue(device.waitForText("Watch an ad to unlock more votes", 5));
        device.waitSeconds(2); // a second tap within half a second is dropped as a double tap
        device.tap("confirm");
        assertTrue(device.waitForText("Continue in 00:05", 5));
        // the device's clock runs behind the wall clock while it draws: time enough for the six seconds
        assertTrue(device.waitForText("Next", 30));
        device.tap("large_banner"); // the ad's click-through, tracked under its label, opens outside the app
        device.tap("\"Next\"");
        // After Next, the failure screen shows and the claim must have been recorded with null
        // data.
        assertTrue(device.waitForText("Registration failed", 10));
        assertTrue(called("claimSponsorCredits", "null"));
    }
}
