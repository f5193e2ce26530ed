/*
 * Callback interface through which a transport reports connection changes, idle timeouts, received
 * and sent messages, send or connect failures, and reconnect requests.
 */
package uk.co.evrato.enmasse.core.transport;

public interface TransportObserver {

    void onConnected();

    void onDisconnected();
    
    void onIdleTimeout();

    void onMessageReceived(Object transportMessage);

    void onMessageSent(Object transportMessage);

    void onFailedToSendMessage(Object transportMessage, String reason);

    void onFailedToConnect(String reason);

    void onScheduleReconnect();
}
