package uk.co.evrato.enmasse;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.util.ResultCallback;

/**
 * Client API for a single server connection: configuration is fetched from a URL, then messages
 * flow per channel once the server authenticates the session.
 */
public interface EnmasseApi {

    /**
     * Open configUrl to parse config json. Then initiate connection.
     */
    void open(String configUrl, EnmasseObserver observer);

    /**
     * Subscribe to channelId to receive messages.
     */
    void subscribe(String channelId);

    /**
     * Unsubscribe from channelId to stop receiving messages.
     */
    void unsubscribe(String channelId);

    /**
     * Close connection to the server.
     */
    void close();

    /**
     * Send a message to server.
     */
    void send(Message message);

    /**
     * Return time of the server in ms.
     */
    long getServerTime();

    /**
     * Return session id previously set up or null.
     */
    String getSessionId();

    /**
     * Log in with user/time/token. Auth initiates automatically. Once auth is done you can try to login with user/time/token
     * @param user login user
     * @param time login time that will be used in token generation
     * @param token token that will be used to verify user
     * @param callback get notified about login result
     */
    void login(String user, long time, String token, ResultCallback callback);

    /**
     * provide enmasse with dir to read-and-write session id in.
     * @param cacheDir directory for the session id
     */
    void setCacheDir(String cacheDir);

    /**
     * Enable or disable wss support.
     * @param supported whether wss is supported
     */
    void setWssSupport(boolean supported);
}
