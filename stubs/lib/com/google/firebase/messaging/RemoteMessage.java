// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by the registry): a push message and its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData = new HashMap<>();

    /**
     * The data of a push: every string value of the bundle.
     */
    public RemoteMessage(Bundle bundle) {
        // Keeps reserved keys such as from, which the library's getData drops.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                mData.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
