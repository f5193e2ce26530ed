/*
 * Abstract base for React Native screens tied to an LViS event and element. Callers fill the
 * shared state through setData and setIsVote. getLaunchOptions then merges the subclass's
 * getSpecificLaunchOptions with device, event, element, project, settings and shown-tips values
 * into a "payload" string. send posts events back to the JavaScript side through a shared static
 * handler, wrapping each payload with the live and vote flags.
 */
package co.evrato.fancompanion.react.ui;

import android.os.Bundle;
import android.os.Handler;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.PrefsTools;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public abstract class BaseReactFragment extends ReactFragment {
    /**
     * Static, so all subclasses post to one queue; the no-argument constructor binds it to the
     * looper of the thread that first loads this class.
     */
    public static Handler handler = new Handler();
    public Event event;
    public Element element;

    public boolean isLive;
    public boolean isVote;

    public boolean isTablet;
    public boolean isPoints;

    public Element getElement(){
        return element;
    }

    public Event getEvent(){
        return event;
    }

    /**
     * Requires setData to have run, because event and element are read here. If either is null,
     * the exception is caught and the payload keeps only the keys added before it, such as is_live
     * and is_tablet. Overrides from getAppSpecificOptions come last and replace same-named keys.
     */
    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();

        JsonObject obj = getSpecificLaunchOptions();
        if (obj == null) obj = new JsonObject();

        try {
            obj.addProperty("is_old", DeviceTools.isOldDevice());
            obj.addProperty("is_live", isLive);
            obj.addProperty("is_vote", isVote);
            obj.addProperty("is_points", isPoints);
            obj.addProperty("tracker_url", ContentTracker.getBaseUrl());
            obj.addProperty("is_tablet", isTablet);
            obj.addProperty("posted_date", element.getPublishedAt());
            obj.addProperty("project_id", LViS.getInstance().getProjectUuid());
            obj.addProperty("event_id", event.getId());
            obj.addProperty("element_id", element.getId());

            // event_settings is left out entirely when the event has no custom fields.
            if (event.getCustomFields() != null) {
                obj.add("event_settings", event.getCustomFields());
            }

            obj.add("app_setup", AppSetup.getSettings());
            // The stored set of tip keys is turned into its string form and parsed back as JSON.
            obj.add("shown_tips", GsonTools.getJsonParser().parse(PrefsTools.readSet("key_shown_tips").toString()));

            for (Map.Entry<String, JsonElement> override : getAppSpecificOptions().entrySet()) {
                obj.add(override.getKey(), override.getValue());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        bundle.putString("payload", obj.toString());
        return bundle;
    }

    public abstract JsonObject getSpecificLaunchOptions();

    public boolean isLive() {
        return isLive;
    }

    /**
     * Short form that resets isLive, isTablet and isPoints to false; isVote is left as it was.
     */
    public void setData(Event event, Element element) {
        setData(event, element, false, false, false);
    }

    public void setIsVote(boolean isVote) {
        this.isVote = isVote;
    }

    public void setData(Event event, Element element, boolean isLive, boolean isTablet, boolean isPoints) {
        this.event = event;
        this.element = element;
        this.isLive = isLive;
        this.isTablet = isTablet;
        this.isPoints = isPoints;
    }

    /**
     * The work runs later on the handler, so isLive and isVote are read at that time, not at the
     * call. If the React context is gone by then, the event is dropped. A null payload is sent as
     * JSON null under "payload", and the whole object reaches JS as a string.
     */
    public void send(final String TAG, final String event, final String payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getReactNativeContext() == null) return;

                // Prepare the payload
                JsonObject data = new JsonObject();
                data.addProperty("is_live", isLive);
                data.addProperty("is_vote", isVote);
                data.add("payload", payload != null ? GsonTools.getJsonParser().parse(payload) : null);

                MLog.d(TAG, "send event=" + event + " data=" + data);
                getReactNativeContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(event, data.toString());
            }
        });
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onJsRendered() {

    }
}
