/*
 * Checks loadSettings for the project ShowClient sets up and for a project id the show does not
 * serve. Both report through the shared callback, so next() sees "success" or "failure …".
 */
package uk.co.evrato.lvis.core;

import com.google.gson.JsonObject;

import org.junit.Test;

import uk.co.evrato.enmasse.util.ResultCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LViSSettingsTest extends ShowClient {

    @Test
    public void settingsOfTheProjectLoad() throws Exception {
        // A one-element array lets the anonymous callback hand back the result. It is filled
        // before callback.onSuccess runs, so once next() returns "success" the settings are there
        // to read.
        final JsonObject[] settings = new JsonObject[1];
        LViS.getInstance().loadSettings(new ResultCallback() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object result) {
                settings[0] = (JsonObject) result;
                callback.onSuccess(result);
            }
        });
        assertEquals("success", next());
        assertTrue(settings[0].getAsJsonObject("all").get("lvis_mobile_use_wss_protocol").getAsBoolean());
    }

    @Test
    public void settingsOfAnUnknownProjectFail() throws Exception {
        // The host stays the same; only the project id changes.
        LViS.getInstance().setProject(LViS.getInstance().getHost(), "00000000-0000-0000-0000-000000000000");
        LViS.getInstance().loadSettings(callback);
        // The error text follows "failure ", so only that prefix is checked.
        assertTrue(next().startsWith("failure"));
    }
}
