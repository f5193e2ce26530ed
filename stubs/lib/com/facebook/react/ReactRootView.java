// Stand-in for React Native's ReactRootView. No JavaScript bundle exists to render the component, so the root view
// is a plain view that shows the name of the component it was asked to start; it keeps the initial properties (the
// props the component would get) for the JS side that the device-script runner plays.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private final TextView mComponentName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
        mComponentName = new TextView(context);
        mComponentName.setGravity(Gravity.CENTER);
        addView(mComponentName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.createReactContextInBackground();
        mComponentName.setText(moduleName);
        mAppProperties = initialProperties;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }

    public String getJSModuleName() {
        return mComponentName.getText().toString();
    }

    public void unmountReactApplication() {
        mComponentName.setText(null);
    }
}
