/*
 * Runs the poll launch options from PollFragment for the "LiveGame" component and adds elementType
 * "binary". sendData lets callers push events tagged with this class's simple name instead of
 * PollFragment's TAG.
 */
package co.evrato.fancompanion.react.ui.elements;

import com.google.gson.JsonObject;

public class AttributeRaterBinaryFragment extends PollFragment {
    public static final String ELEMENT_TAG = AttributeRaterBinaryFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "LiveGame";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject json = super.getSpecificLaunchOptions();
        // The score rater uses the same "LiveGame" component, so this key is the only launch
        // option that sets the two apart.
        json.addProperty("elementType", "binary");
        return json;
    }

    public void sendData(String event, String xStart) {
        send(ELEMENT_TAG, event, xStart);
    }

}
