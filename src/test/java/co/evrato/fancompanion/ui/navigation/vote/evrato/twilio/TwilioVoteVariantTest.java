/*
 * Runs the twilio build's vote tab end to end with the Auth0VoteTest helpers. It first hands the
 * registration screen a ticket that is refused, then dismisses the error and checks that the
 * registration screen returns. It then hands over a second ticket and waits for a login-successful
 * event. After that it starts voting and sends RecaptchaVoteVariantTest's composite vote.
 * loginSucceeded finds that event by scanning the device's JS events.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.twilio;

import co.evrato.fancompanion.device.Device;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.RecaptchaVoteVariantTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import uk.co.evrato.lvis.core.LViS;

import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.openVoteTab;
import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.props;
import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.results;
import static co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteTest.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * The vote tab of the twilio build (-Dvoting.support.type=twilio) from the start: the React registration screen hands
 * over its ticket; a refused one (code 16) is shown and forgotten, a verified phone's signs in; the React side then
 * starts voting, and the vote is counted by the show.
 */
@RunWith(RobolectricTestRunner.class)
public class TwilioVoteVariantTest {

    private final Device device = new Device(System.out);

    @After
    public void close() {
        device.quit();
        LViS.getInstance().close();
    }

    @Test
    public void aRefusedTicketIsShownThenAVerifiedOneVotes() throws Exception {
        openVoteTab(device);
        assertTrue(waitFor(device, () -> props(device, "VoteRegistrationTwilio") != null));
        // This first ticket is expected to be refused; the error is waited for and then dismissed
        // with "button".
        device.js("onSaveRegistrationTicket", "{\"payload\":[\"tkt-00000000\"]}");
        assertTrue(device.waitForText("registration ticket refused", 10));
        device.tap("button");
        // The registration screen returning shows the refused ticket was dropped, so a new one can
        // be handed over.
        assertTrue(waitFor(device, () -> props(device, "VoteRegistrationTwilio") != null));

        device.js("onSaveRegistrationTicket", "{\"payload\":[\"tkt-4f1c2a9e\"]}");
        // Success is read from the events sent to the JS side, not from text on screen.
        assertTrue(waitFor(device, () -> loginSucceeded()));
        device.js("onStartVoting", "{}");
        assertTrue(waitFor(device, () -> props(device, "CompositeVote") != null));
        device.js("onJsRendered", "{\"is_vote\":true,\"is_live\":false}");
        // The same payload as the recaptcha test, so the same "2 3 0" count is expected.
        device.js("onCompositeVote", RecaptchaVoteVariantTest.COMPOSITE_VOTE);
        assertTrue(waitFor(device, () -> results(device).equals("2 3 0")));
    }

    /**
     * Returns true as soon as any login-successful event is found among the events sent so far.
     */
    private boolean loginSucceeded() {
        try {
            for (Map.Entry<String, Object> event : device.jsEvents()) {
                if (event.getKey().equals("login-successful")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Rethrown unchecked, so the Supplier lambda in waitFor can call this method.
            throw new IllegalStateException(e);
        }
    }
}
