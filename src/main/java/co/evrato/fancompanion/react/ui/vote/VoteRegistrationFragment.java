/*
 * Launches a React component chosen at runtime, with the same payload shape as the closed-vote
 * screen: is_vote, then the app settings, then app-specific options that can override those keys.
 */
package co.evrato.fancompanion.react.ui.vote;

import android.os.Bundle;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class VoteRegistrationFragment extends ReactFragment {
    public String reactComponentName;

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        JsonObject obj = new JsonObject();

        obj.addProperty("is_vote", true);
        obj.add("app_setup", AppSetup.getSettings());

        // A later key replaces an earlier one of the same name.
        for (Map.Entry<String, JsonElement> option : getAppSpecificOptions().entrySet()) {
            obj.add(option.getKey(), option.getValue());
        }
        bundle.putString("payload", obj.toString());

        return bundle;
    }

    @Override
    public String getMainComponentName() {
        // Null until setReactComponentName has been called, so it must be set before launch.
        return reactComponentName;
    }

    public void setReactComponentName(String reactComponentName) {
        this.reactComponentName = reactComponentName;
    }
}
