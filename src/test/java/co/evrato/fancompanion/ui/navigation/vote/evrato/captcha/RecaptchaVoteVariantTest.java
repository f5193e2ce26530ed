/*
 * Runs the recaptcha build's vote tab end to end with the Auth0VoteTest helpers. The test waits
 * for the captcha registration component and calls its click handler. It then waits for the
 * composite vote screen, sends one composite vote and checks the results the show counted.
 * COMPOSITE_VOTE is public because TwilioVoteVariantTest sends the same vote.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.captcha;

import co.evrato.fancompanion.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.evrato.lvis.core.LViS;

import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.openVoteTab;
import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.props;
import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.results;
import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * The vote tab of the recaptcha build (-Dvoting.support.type=recaptcha) from the start: the registration screen,
 * the reCAPTCHA check, the signer, the Enmasse login, and a composite vote counted by the show.
 */
@RunWith(RobolectricTestRunner.class)
public class RecaptchaVoteVariantTest {

    /** What the composite vote screen sends: the votes of each of its polls (the master last), by element id. */
    public static final String COMPOSITE_VOTE = "{\"is_vote\":true,\"is_live\":false,\"payload\":[{"
            + "\"2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d03\":[[0],[4]],\"2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d04\":[[0],[1]],"
            + "\"2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d02\":[[0,1],[2,3]]}]}";

    private final Device device = new Device(System.out);

    @After
    public void close() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void registeredWithTheCheckTheUserCastsACompositeVote() throws Exception {
        openVoteTab(device);
        assertTrue(waitFor(device, () -> props(device, "VoteRegistrationCaptcha") != null));
        // The click handler is called directly; no account is set through WebAuthProvider in this
        // build's path.
        device.js("onVoteRegistrationClick", "{}");
        assertTrue(waitFor(device, () -> props(device, "CompositeVote") != null));
        device.js("onJsRendered", "{\"is_vote\":true,\"is_live\":false}");
        // a vote for each poll of the screen, the master's (2 for the first act, 3 for the second) and each save vote's
        device.js("onCompositeVote", COMPOSITE_VOTE);
        // The master poll's [[0,1],[2,3]] gives option 0 two votes and option 1 three, so the
        // counted results read "2 3 0".
        assertTrue(waitFor(device, () -> results(device).equals("2 3 0")));
    }
}
