/*
 * Hosts the React Native "Music" screen inside a white FrameLayout and builds the JSON launch
 * payload it receives. onCreateView creates the React root view and, when the auto-start argument
 * is set, calls start, which runs the component with getLaunchOptions. That payload combines the
 * playlists URL from the LViS assets, the route held in data, the tablet flag, app settings and
 * app-specific overrides. openChildFragment stacks another instance of this fragment over the
 * current one to show a further route.
 */
package co.evrato.fancompanion.react.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import uk.co.evrato.lvis.core.LViS;

public class AppleMusicFragment extends ReactFragment {
    /**
     * Set by callers before start, and copied into each child opened by openChildFragment.
     */
    public boolean isTablet;
    /**
     * Route sent to the React component as "uri"; when it is null the payload uses "/music".
     */
    public String data;

    /**
     * The auto-start flag decides whether onCreateView launches the React app at once or leaves it
     * to a later start call.
     */
    public static AppleMusicFragment newInstance(boolean autoStart){
        AppleMusicFragment f = new AppleMusicFragment();
        Bundle bnd = new Bundle(1);
        bnd.putBoolean("ARG_AUTO_START", autoStart);
        f.setArguments(bnd);
        return f;
    }

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String getMainComponentName() {
        return "Music";
    }

    /**
     * Overrides from getAppSpecificOptions are applied last, so they replace any key of the same
     * name set above. If anything in the try throws, the keys added up to that point are still
     * sent.
     */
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
     * Scans the "music-tracker" asset array for entries named "playlists" and keeps the data of
     * the last match. With no assets or no match, music_url is an empty string.
     */
    public final JsonObject getSpecificLaunchOptions() {
        String musicUrl = "";
        JsonObject assets = LViS.getInstance().getAssets();
        if (assets != null && LViS.getInstance().getAssets().has("music-tracker")) {
            JsonArray tracker = LViS.getInstance().getAssets().get("music-tracker").getAsJsonArray();
            for (JsonObject track : (Iterable<JsonObject>) (Iterable) tracker) {
                JsonElement name = track.get("name");
                if (name.getAsString().equals("playlists")) {
                    musicUrl = track.get("data").getAsString();
                }
            }
        }

        JsonObject obj = new JsonObject();
        obj.addProperty("music_url", musicUrl);
        obj.addProperty("uri", data != null ? data : "/music");
        return obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(getActivity());
        // This id is the container that openChildFragment adds nested fragments to.
        rootView.setId(R.id.apple_music_res_id);

        try {
            mReactRootView = createRootView();
            mReactRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            rootView.addView(mReactRootView);
            if(getArguments() != null && getArguments().getBoolean("ARG_AUTO_START", false)){
                start();
            }
        } catch(Exception e) {
            // If the React view cannot be built, the host activity is finished and an empty view
            // is added so a root is still returned.
            e.printStackTrace();
            getActivity().finish();
            rootView.addView(new View(getActivity()));
        }

        return rootView;
    }

    /**
     * Must run after onCreateView has set mReactRootView. When there is no React host, or the host
     * has no instance yet, nothing is started.
     */
    public void start(){
        if(getReactNativeHost() != null
                && getReactNativeHost().hasInstance()){
            mReactRootView.startReactApplication(
                    getReactNativeHost().getReactInstanceManager(),
                    getMainComponentName(),
                    getLaunchOptions()
            );
        }
    }

    /**
     * Adds an auto-starting copy for the given route into this fragment's own container with a
     * fade, and puts it on the back stack so Back removes it and shows this screen again.
     */
    public void openChildFragment(String uri){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        AppleMusicFragment fragment = AppleMusicFragment.newInstance(true);
        fragment.setData(uri);
        fragment.setIsTablet(isTablet);
        transaction.add(R.id.apple_music_res_id, fragment, AppleMusicFragment.class.getSimpleName());

        transaction.addToBackStack(null);
        transaction.commit();
    }
}
