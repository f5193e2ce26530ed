/*
 * Carries one JSON object of updated variables, exposed through getJson as the event's payload.
 */
package com.sybenor.android.sdk.event;

import org.json.JSONObject;

public class VarUpdateEvent {

    public static String TAG = JsonResultEvent.class.getSimpleName();

    public JSONObject json;

    public VarUpdateEvent(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
