/*
 * Reports connection state and treats the event as connected exactly when it has no error. The
 * vars constructor gives a connected event, and the error constructor gives a disconnected one
 * whose vars stay null until setVars is called. Passing a null error therefore also counts as
 * connected, and getErrorMessage returns null whenever the event is connected.
 */
package com.sybenor.android.sdk.event;

import com.sybenor.android.sdk.TectonicException;

import org.json.JSONObject;

public class TectonicConnectionEvent {

    public JSONObject vars;
    public TectonicException error;

    public TectonicConnectionEvent(TectonicException error) {
        this.error = error;
    }

    public TectonicConnectionEvent(JSONObject vars) {
        this.vars = vars;
    }

    public JSONObject getVars() {
        return this.vars;
    }

    public boolean isConnected() {
        return error == null;
    }

    public TectonicException getError() {
        return error;
    }

    public String getErrorMessage() {
        return error == null ? null: error.getMessage();
    }

    public void setVars(JSONObject vars) {
        this.vars = vars;
    }

    @Override
    public String toString() {
        return "TectonicConnectionEvent{" +
                "isConnected=" + isConnected() +
                ", vars=" + vars +
                ", error='" + error + '\'' +
                '}';
    }
}
