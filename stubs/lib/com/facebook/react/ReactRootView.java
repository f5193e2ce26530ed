// Stand-in for React Native's ReactRootView. No JavaScript bundle exists to render the component, so the root view
// is a plain view that shows the name of the component it was asked to start.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private final TextView mComponentName;

    public ReactRootView(Context context) {
        super(context);
        mComponentName = new TextView(context);
        mComponentName.setGravity(Gravity.CENTER);
        addView(mComponentName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.createReactContextInBackground();
        mComponentName.setText(moduleName);
    }

    public void unmountReactApplication() {
        mComponentName.setText(null);
    }
}
