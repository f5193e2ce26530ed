// Stand-in for Brightcove's ConnectivityMonitor (video renderer): keeps the listeners; it watches no
// network, so it never calls them.
package com.brightcove.player.network;

import android.content.Context;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectivityMonitor {
    public interface Listener {
        void onConnectivityChanged(boolean online, NetworkInfo activeNetworkInfo);
    }

    private static ConnectivityMonitor instance;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ConnectivityMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
