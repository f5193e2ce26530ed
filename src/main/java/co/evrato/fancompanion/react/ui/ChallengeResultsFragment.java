/*
 * Hosts the React Native "ChallengeResults" screen on a black background and starts it as soon as
 * its view is created. Its payload carries only the tablet flag, app settings and app-specific
 * overrides, since getSpecificLaunchOptions is fixed to null.
 */
package co.evrato.fancompanion.react.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class ChallengeResultsFragment extends ReactFragment {
    public boolean isTablet;

    /**
     * No arguments are stored, so setIsTablet must be called before the view is created for the
     * flag to reach the payload.
     */
    public static ChallengeResultsFragment newInstance(){
        ChallengeResultsFragment f = new ChallengeResultsFragment();
        return f;
    }

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    @Override
    public String getMainComponentName() {
        return "ChallengeResults";
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        JsonObject obj = getSpecificLaunchOptions();
        if (obj == null) obj = new JsonObject();

        try {
            obj.addProperty("is_tablet", isTablet);
            obj.add("app_setup", AppSetup.getSettings());

            for (Map.Entry<String, JsonElement> override : getAppSpecificOptions().entrySet()) {
                obj.add(override.getKey(), override.getValue());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        bundle.putString("payload", obj.toString());
        return bundle;
    }

    /**
     * Final, so subclasses cannot add launch options; getLaunchOptions replaces the null with an
     * empty object.
     */
    public final JsonObject getSpecificLaunchOptions() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(getActivity());

        try {
            mReactRootView = createRootView();
            mReactRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            rootView.addView(mReactRootView);
            // The app launches here only when a React host with an instance exists. Otherwise the
            // root view stays empty, because this class makes no later start call.
            if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
                mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), getMainComponentName(), getLaunchOptions());
            }
        } catch(Exception e) {
            // On failure the host activity is finished and a blank view is added so onCreateView
            // still returns a root.
            e.printStackTrace();
            getActivity().finish();
            rootView.addView(new View(getActivity()));
        }

        return rootView;
    }
}
