// Stand-in for React Native's DeviceEventManagerModule. No JavaScript listens here, so the device event emitter
// that ReactContext.getJSModule hands out records every event in order; a test or the device-script runner reads
// them with RecordingEmitter.getEmitted().
package com.facebook.react.modules.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceEventManagerModule {

    /**
     * Does not extend JavaScriptModule; in React Native, emit reaches JavaScript listeners.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    public static class RecordingEmitter implements RCTDeviceEventEmitter {

        private final List<Map.Entry<String, Object>> mEmitted = new ArrayList<>();

        @Override
        public synchronized void emit(String eventName, Object data) {
            mEmitted.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
        }

        /**
         * Every event emitted so far, oldest first: event name and data.
         */
        public synchronized List<Map.Entry<String, Object>> getEmitted() {
            return new ArrayList<>(mEmitted);
        }
    }
}
