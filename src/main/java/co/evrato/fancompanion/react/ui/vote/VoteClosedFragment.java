/*
 * Launches the VoteClosed React component with a JSON payload that marks it as a vote and carries
 * the app settings.
 */
package co.evrato.fancompanion.react.ui.vote;

import android.os.Bundle;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class VoteClosedFragment extends ReactFragment {
    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        JsonObject object = new JsonObject();
        object.addProperty("is_vote", true);

        object.add("app_setup", AppSetup.getSettings());

        // Copied after the fixed keys, so an app-specific option with the same name replaces
        // is_vote or app_setup.
        for (Map.Entry<String, JsonElement> option : getAppSpecificOptions().entrySet()) {
            object.add(option.getKey(), option.getValue());
        }

        bundle.putString("payload", object.toString());

        return bundle;
    }

    @Override
    public String getMainComponentName() {
        return "VoteClosed";
    }
}
