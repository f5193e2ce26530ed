/*
 * Poll for the "SixthSenseSemi" component that adds the poll's stopped flag under the key
 * is_stopped.
 */
package co.evrato.fancompanion.react.ui.elements;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.RegularPoll;

public class SixthSenseSemi extends PollFragment {

    @Override
    public String getMainComponentName() {
        return "SixthSenseSemi";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject json = super.getSpecificLaunchOptions();
        // This repeats the parent's "stopped" value under a second key. It reads getElement again
        // rather than mRegularPoll.
        json.addProperty("is_stopped", ((RegularPoll)getElement()).isStopped());
        return json;
    }

}
