/*
 * Owns one transport obtained from a TransportManager and relays traffic between it and an
 * Observer. connect resets the backoff and connects with no delay. When the transport asks for a
 * reconnect, the next backoff delay is reported to the observer and a new connect is issued with
 * that delay, unless disconnect has cleared the running flag. Outgoing strings are wrapped in text
 * frames for a Websocket transport, incoming text frames are split on the message divider into
 * separate messages, and failed text-frame sends are unwrapped and handed back to the observer as
 * strings.
 */
package uk.co.evrato.enmasse.core;

import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.evrato.enmasse.core.transport.Transport;
import uk.co.evrato.enmasse.core.transport.TransportObserver;
import uk.co.evrato.enmasse.core.transport.websocket.Websocket;
import uk.co.evrato.enmasse.model.Config;
import uk.co.evrato.enmasse.util.Backoff;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;

public class ConnectionManager {

    private Observer observer;
    /**
     * Starts true; disconnect sets it false so that onScheduleReconnect stops issuing new connect
     * attempts.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private Backoff backoff = new Backoff();
    private TransportManager transportManager;

    private Transport transport;

    public interface Observer {
        void onTransportMessageReceived(String data);

        void onTransportFailedToSendMessage(String data);

        void onTransportScheduleReconnect(long timeoutMs);
    }

    public ConnectionManager(Config config, Observer observer) {
        this.observer = observer;
        this.transportManager = new TransportManager(config);
    }

    /**
     * Resetting the backoff here means retries after a fresh connect start again from the
     * backoff's initial delay.
     */
    public void connect() {
        ELog.d(TAG, "connect");
        backoff.reset();
        running.set(true);
        transport = transportManager.getTransport();
        transport.connect(0, transportObserver);
    }

    public void disconnect() {
        ELog.d(TAG, "disconnect");
        running.set(false);
        // This is to close websocket gracefully
        if (transport instanceof Websocket) {
            // Status 1000 is the WebSocket normal-closure code, sent before the transport is
            // dropped.
            transport.sendTransportMessage(new CloseWebSocketFrame(1000, null));
        }
        if (transport != null) {
            transport.disconnect();
        }
    }

    /**
     * Expects connect to have set transport first; transports other than Websocket receive the raw
     * string.
     */
    public void send(String jsonMsg) {
        if (transport instanceof Websocket) {
            transport.sendTransportMessage(new TextWebSocketFrame(jsonMsg));
        } else {
            transport.sendTransportMessage(jsonMsg);
        }
    }

    private void connectWithDelay(long timeout) {
        transport = transportManager.getTransport();
        transport.connect(timeout, transportObserver);
    }

    private void handleIncoming(String response) {
        // The divider is used as a regular expression by split; empty pieces, such as one before a
        // leading divider, are skipped.
        String[] channelMessages = response.split(Misc.MESSAGES_DIVIDER);
        for (String msg : channelMessages) {
            if (msg.length() > 0) {
                if (observer != null) {
                    observer.onTransportMessageReceived(msg);
                }
            }
        }
    }

    private TransportObserver transportObserver = new TransportObserver() {

        @Override public void onConnected() {
            ELog.d("Transport", "onTransportConnected");
            backoff.trackSuccess();
        }

        @Override public void onDisconnected() {
            ELog.d("Transport", "onTransportDisconnected");
        }

        @Override public void onMessageReceived(Object message) {
            // Only text frames are handled; any other frame type is ignored.
            if (message instanceof TextWebSocketFrame) {
                String rawMessage = ((TextWebSocketFrame) message).text();
                handleIncoming(rawMessage);
            }
        }

        @Override public void onMessageSent(Object message) {
            ELog.d("Transport", "onTransportMessageSent");
        }

        @Override public void onFailedToSendMessage(Object data, String message) {
            ELog.d("Transport", "onTransportFailedToSendMessage " + message);
            String stringData = null;
            // Data that is not a text frame leaves stringData null, so nothing is reported to the
            // observer.
            if (data instanceof TextWebSocketFrame) {
                stringData = ((TextWebSocketFrame) data).text();
            }
            if (observer != null && stringData != null) {
                observer.onTransportFailedToSendMessage(stringData);
            }
        }

        @Override public void onFailedToConnect(String message) {
            ELog.d("Transport", "onTransportFailedToConnect " + (message == null ? "" : message));
            // Records the failure on the shared backoff, whose getBackoff value is read when the
            // next reconnect is scheduled.
            backoff.trackFailure();

        }

        @Override public void onIdleTimeout() {
            ELog.d("Transport", "onTransportIdleTimeout");
        }

        @Override
        public void onScheduleReconnect() {
            boolean isRunning = running.get();
            // The delay is read even when not running, before the running check decides whether to
            // use it.
            long timeoutMs = backoff.getBackoff();
            if (isRunning) {
                ELog.d("Transport", "onTransportScheduleReconnect backoff=" + String.format("%.1fs", timeoutMs / 1000f));
                if (observer != null) {
                    observer.onTransportScheduleReconnect(timeoutMs);
                }
                // connectWithDelay fetches the transport again, which re-initializes it with a
                // freshly chosen host.
                connectWithDelay(timeoutMs);
            }
        }

    };


    private static final String TAG = "Transport";
}
