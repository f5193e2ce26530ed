/*
 * Carries the outcome of one call, named by methodID: either a JSON result or an error, depending
 * on which constructor runs. The Throwable constructor wraps the cause with
 * TectonicException.create. isError looks only at that error, so a success event with a null json
 * still counts as a success.
 */
package com.sybenor.android.sdk.event;

import com.sybenor.android.sdk.TectonicException;

import org.json.JSONObject;

public class JsonResultEvent {

    public static String TAG = JsonResultEvent.class.getSimpleName();

    public String methodID;
    public JSONObject json;
    public TectonicException error;

    public JsonResultEvent(String methodID, JSONObject json) {
        this.methodID = methodID;
        this.json = json;
    }

    public JsonResultEvent(String methodID, Throwable e) {
        this.methodID = methodID;
        this.error = TectonicException.create(e);
    }

    public TectonicException getError() {
        return error;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getMethodID() {
        return methodID;
    }

    public boolean isError() {
        return error != null;
    }

    @Override
    public String toString() {
        // Null parts are left out, giving for example JsonResultEvent{methodID='login',
        // json={...}}.
        StringBuilder sb = new StringBuilder();
        sb.append("JsonResultEvent{");
        sb.append("methodID='").append(methodID).append('\'');
        if (json != null) {
            sb.append(", json=").append(json);
        }
        if (error != null) {
            sb.append(", error=").append(error);
        }
        sb.append('}');
        return sb.toString();
    }
}
