package uk.co.evrato.enmasse.core.transport;

/**
 * Generic transport used to connect to a host and exchange messages with it.
 *
 */
public interface Transport {

    /**
     * Shared log tag; WebsocketHandler also logs under it, so Websocket and handler lines come out
     * under one tag.
     */
    static final String TAG = "Transport";

    /**
     * Configuration of connection host, ports and timeouts
     * @param host   host
     * @param tcpPort tcpPort
     * @param wssPort wssPort
     * @param connectTimeout connectTimeout
     * @param inactivityTimeout inactivityTimeout
     */
    void init(String host, int tcpPort, int wssPort, int connectTimeout, int inactivityTimeout);

    /**
     * Connect to host
     * @param scheduleTimeout if scheduleTimeout 0 then connect immediately else connect delay in ms
     * @param observer transport lifecycle observer
     */
    void connect(long scheduleTimeout, TransportObserver observer);

    /**
     * Disconnect from host
     */
    void disconnect();

    /**
     * Send message
     *
     * @param transportMessage message to send
     */
    void sendTransportMessage(Object transportMessage);

}
