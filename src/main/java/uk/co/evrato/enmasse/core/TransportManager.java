/*
 * Builds one Websocket in its constructor and, on each getTransport call, re-initializes that same
 * object from the config's websocket method with a randomly chosen host, its plain and secure
 * ports, the connect timeout and an idle timeout padded by ten seconds.
 */
package uk.co.evrato.enmasse.core;

import java.util.Random;

import uk.co.evrato.enmasse.core.transport.Transport;
import uk.co.evrato.enmasse.core.transport.websocket.Websocket;
import uk.co.evrato.enmasse.model.Config;

public class TransportManager {

    private Config config;
    private Transport transport;

    public TransportManager(Config config) {
        this.config = config;
        createWebsocket();
    }

    private void createWebsocket() {
        transport = new Websocket();
    }

    public Transport getTransport() {
        final int connectTimeout = config.getConnectTimeout();
        // Example: an inactivity timeout of 30 gives an idle timeout of 40.
        final int customIdleTimeoutSeconds = config.getInactivityTimeout() + 10;
        Config.ConfigMethod method = findMethod("websocket");
        String[] hosts = method.getHosts();
        // Each call may pick a different host from the list, so reconnects can land on another
        // server.
        String randomHost = hosts[new Random().nextInt(hosts.length)];
        int port = method.getPort();
        int securePort = method.getSecurePort();

        transport.init(randomHost, port, securePort, connectTimeout, customIdleTimeoutSeconds);
        return transport;
    }

    private Config.ConfigMethod findMethod(String transportType) {
        for (Config.ConfigMethod method : config.getMethods()) {
            if (transportType.equals(method.getType())) {
                return method;
            }
        }
        return null;
    }
}
