/*
 * Base fragment that hosts a React Native component inside a ReactRootView, with subclasses
 * supplying the component name and launch options. onCreate injects the audio delegate through the
 * app's Dagger component. onCreateView starts the React application on the host's instance manager
 * and paints the root view, and onDestroyView unmounts it. Pause and resume reach the instance
 * manager only when the host already has one, and pause also releases audio.
 */
package co.evrato.fancompanion.react.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.util.AudioDelegate;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.gson.JsonObject;

import javax.inject.Inject;

public abstract class ReactFragment extends Fragment implements DefaultHardwareBackBtnHandler {
    public ReactRootView mReactRootView;
    public JsonObject appSpecificOptions = new JsonObject();
    /**
     * Holds a color resource id, not a color value; onCreateView resolves it, so a change made
     * after the view exists does not repaint it.
     */
    public int rootViewColor = R.color.theme_global_background_primary_colour;
    @Inject
    public AudioDelegate audioDelegate;

    public abstract Bundle getLaunchOptions();

    public abstract String getMainComponentName();

    public void changeReactRootViewColor(int color) {
        rootViewColor = color;
    }

    public ReactRootView createRootView() {
        return new ReactRootView(getActivity());
    }

    public JsonObject getAppSpecificOptions() {
        return appSpecificOptions;
    }

    public ReactContext getReactNativeContext() {
        // hasInstance is checked first so that asking for the context never creates a React
        // instance; the result is null without a host or instance.
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            return getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        }
        return null;
    }

    public ReactNativeHost getReactNativeHost() {
        if (getActivity() != null) {
            return ((ReactApplication) getActivity().getApplication()).getReactNativeHost();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerComponentFactory daggerComponentFactory = RMApplication.daggerComponentFactory;
        if (daggerComponentFactory != null) {
            // When the factory is not yet set, injection is skipped and audioDelegate stays null,
            // which is why onPause checks it.
            daggerComponentFactory.initAppComponent().inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mReactRootView = createRootView();
            mReactRootView.startReactApplication(
                    getReactNativeHost().getReactInstanceManager(),
                    getMainComponentName(),
                    getLaunchOptions());
            mReactRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), rootViewColor));
            return mReactRootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            getActivity().finish();
        }
        return new View(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            // Clearing the field stops a second onDestroyView from unmounting again.
            mReactRootView = null;
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioDelegate != null) {
            audioDelegate.release();
        }
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            // Passing this registers the fragment as the back button handler React Native calls
            // when the script does not handle back.
            getReactNativeHost().getReactInstanceManager().onHostResume(getActivity(), this);
        }
    }

    public void setAppSpecificOptions(JsonObject options) {
        // A null argument is ignored, so getAppSpecificOptions never returns null.
        if (options != null) {
            this.appSpecificOptions = options;
        }
    }

    public void setRootViewColor(int color) {
        this.rootViewColor = color;
    }
}
