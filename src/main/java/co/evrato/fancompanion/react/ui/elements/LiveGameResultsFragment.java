/*
 * Names the "LiveGameResults" component, gives null as its launch options, and forwards events
 * that callers pass to sendData, tagged with this class's simple name.
 */
package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

import com.google.gson.JsonObject;

public class LiveGameResultsFragment extends BaseReactFragment {
    public static final String ELEMENT_TAG = LiveGameResultsFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "LiveGameResults";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        return null;
    }


    /**
     * The caller supplies both the event name and the payload string. Only the tag is fixed.
     */
    public void sendData(String event, String xStart) {
        send(ELEMENT_TAG, event, xStart);
    }
}
