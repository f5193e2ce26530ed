// Stand-in for React Native's ReactRootView. No JavaScript bundle exists to render the component, so the root view
// is a plain view that shows the name of the component it was asked to start, and keeps the component's name and
// launch properties (what JavaScript would get) for a test or the device-script runner to read.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private final TextView mComponentName;
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
        mComponentName = new TextView(context);
        mComponentName.setGravity(Gravity.CENTER);
        addView(mComponentName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Nothing checks the thread here; React Native asserts this runs on the UI thread.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.createReactContextInBackground();
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        mComponentName.setText(moduleName);
    }

    public void unmountReactApplication() {
        mJSModuleName = null;
        mAppProperties = null;
        mComponentName.setText(null);
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
