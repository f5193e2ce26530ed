/*
 * Hosts the React Native "Buzzer" screen. Its launch payload comes from the arguments stored by
 * newInstance: the current skin, the unlocked skins and the active screen. To these it adds the
 * tablet flag, app settings and shown tips, with app-specific overrides applied last.
 */
package co.evrato.fancompanion.react.ui;

import android.os.Bundle;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.PrefsTools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;

public class BuzzerFragment extends ReactFragment {
    public boolean isTablet;

    /**
     * Only instances made here carry the arguments that getLaunchOptions reads. Without them the
     * lookups throw inside the try, and the payload holds just is_tablet and app_setup.
     */
    public static BuzzerFragment newInstance(String currentSkin, HashSet<String> unlockedSkins, int activeScreen){
        BuzzerFragment f = new BuzzerFragment();
        Bundle args = new Bundle();
        args.putString("ARG_CURRENT_SKIN", currentSkin);
        args.putSerializable("ARG_UNLOCKED_SKINS", unlockedSkins);
        args.putInt("ARG_BUZZER_ACTIVE_SCREEN", activeScreen);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getMainComponentName() {
        return "Buzzer";
    }

    @Override
    public Bundle getLaunchOptions() {
        // Get values from component
        Bundle args = getArguments();

        Bundle bundle = new Bundle();

        JsonObject obj = getSpecificLaunchOptions();
        if (obj == null) obj = new JsonObject();

        try {
            obj.addProperty("is_tablet", isTablet);
            obj.add("app_setup", AppSetup.getSettings());
            // current_screen takes the requested screen, while active_screen always starts at 0.
            obj.addProperty("current_screen", args.getInt("ARG_BUZZER_ACTIVE_SCREEN"));
            obj.addProperty("active_screen", 0);
            obj.addProperty("is_buzzer", true);
            obj.addProperty("buzzer_skin", args.getString("ARG_CURRENT_SKIN"));
            // The serialized skin set is turned into its string form and parsed as JSON.
            obj.add("unlocked_skins", GsonTools.getJsonParser().parse(args.getSerializable("ARG_UNLOCKED_SKINS").toString()));
            obj.add("shown_tips", GsonTools.getJsonParser().parse(PrefsTools.readSet("key_shown_tips").toString()));

            // Apply app specific options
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
     * Returning null makes getLaunchOptions start from an empty object.
     */
    public JsonObject getSpecificLaunchOptions() {
        return null;
    }

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }
}
