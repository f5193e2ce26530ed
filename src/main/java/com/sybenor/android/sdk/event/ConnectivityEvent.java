/*
 * Holds one connectivity change: whether a connection exists and its type string. The constructor
 * sets both, though the public fields stay writable, and toString prints both for logging.
 */
package com.sybenor.android.sdk.event;

public class ConnectivityEvent {
    public static String TAG = ConnectivityEvent.class.getSimpleName();

    public boolean connected;
    public String connectionType;

    public ConnectivityEvent(boolean connected, String connectionType) {
        this.connected = connected;
        this.connectionType = connectionType;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "ConnectivityEvent{" +
                "connected=" + connected +
                ", connectionType='" + connectionType + '\'' +
                '}';
    }
}
