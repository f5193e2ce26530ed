/*
 * Callback interface through which the client reports initialization, scheduled reinitialization,
 * received messages and newly created polls.
 */
package uk.co.evrato.enmasse;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;

public interface EnmasseObserver {

    void onInit(boolean reinit);

    void onScheduleReinit(long timeoutMs);

    void onMessageReceived(Message message);

    void onPollCreated(Poll newPoll);
}
