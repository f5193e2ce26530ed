/*
 * Names the "Gallery" component and passes the element's custom fields, as they are, as its launch
 * options.
 */
package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.Data;

public class GalleryFragment extends BaseReactFragment {

    @Override
    public String getMainComponentName() {
        return "Gallery";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        // The element must be a Data instance, or this cast throws ClassCastException.
        Data data = (Data) getElement();
        return data.getCustomFields();
    }

}
