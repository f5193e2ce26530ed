/*
 * Callbacks an LViS client receives for init or reinit, scheduled reconnect backoff, newly
 * published events, unhandled messages and settings changes.
 */
package uk.co.evrato.lvis;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.model.Event;

public interface LViSObserver {

    void onInit(boolean reinit);
    void onScheduleReinit(long backOffMillis);
    void onEventPublished(Event event);
    void onMessageReceived(Message message);
    void onSettingsChanged();

}
