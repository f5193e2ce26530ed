/*
 * Plain data holder for client settings: two top-level timeouts plus an array of connection
 * methods, each with hosts, a plain and a secure port, a type string and a nested driver block.
 * There is no logic here, and every field is public and read back through its getter unchanged.
 */
package uk.co.evrato.enmasse.model;

public class Config {

    public int connect_timeout;
    public int inactivity_timeout;
    public ConfigMethod[] methods;

    public int getConnectTimeout() {
        return connect_timeout;
    }

    public int getInactivityTimeout() {
        return inactivity_timeout;
    }

    public ConfigMethod[] getMethods() {
        return methods;
    }

    public static class ConfigMethod {

        public ConfigDriver driver;
        public String[] hosts;
        public int port;
        public int secure_port;
        public String type;

        public ConfigDriver getDriver() {
            return driver;
        }

        public String[] getHosts() {
            return hosts;
        }

        public int getPort() {
            return port;
        }

        public int getSecurePort() {
            return secure_port;
        }

        public String getType() {
            return type;
        }

        public static class ConfigDriver {

            /**
             * Retry count and delay are kept as strings, so callers must parse them, and both stay
             * null when never assigned.
             */
            public String request_retries;
            public String request_retry_delay;

            public String getRequestRetries() {
                return request_retries;
            }

            public String getRequestRetryDelay() {
                return request_retry_delay;
            }
        }
    }
}
