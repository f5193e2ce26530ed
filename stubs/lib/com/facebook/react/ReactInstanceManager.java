// Stand-in for React Native's ReactInstanceManager. No JavaScript runs: creating the "React context" means making a
// ReactApplicationContext and letting every package create its native modules with it, at once, on the calling
// thread. The activity handed to onHostResume is what the modules see as their current activity.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;
    private Activity mCurrentActivity;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            // The returned modules are dropped; React Native registers them for JavaScript.
            reactPackage.createNativeModules(context);
        }
        context.onHostResume(mCurrentActivity);
        mCurrentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Ignores the back-button handler; React Native keeps it for when JavaScript leaves Back
     * unhandled.
     */
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        // React Native keeps the current activity until it is destroyed; nothing else to pause without JS.
    }
}
