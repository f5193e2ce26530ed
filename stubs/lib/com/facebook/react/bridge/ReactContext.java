// Stand-in for React Native's ReactContext. With no JavaScript engine, the only JavaScript module is the device
// event emitter, which records what the app emits (see DeviceEventManagerModule.RecordingEmitter).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {

    private final DeviceEventManagerModule.RecordingEmitter mEmitter = new DeviceEventManagerModule.RecordingEmitter();
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        if (!jsInterface.isInstance(mEmitter)) {
            // Any other interface throws here; React Native returns a proxy for any
            // JavaScriptModule interface.
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        return jsInterface.cast(mEmitter);
    }

    /**
     * The context exists only once the instance manager made it, and nothing tears it down.
     */
    public boolean hasActiveCatalystInstance() {
        return true;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }
}
