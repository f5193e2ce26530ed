package com.sybenor.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo class implementing some common-use-cases of the TectonicSDK.
 */
public class TectonicSDKSample extends TectonicSDK {
    public static transient String TAG = TectonicSDKSample.class.getSimpleName();

    public TectonicSDKSample(Context context) {
        // The application context is passed up so the shared instance never holds on to an
        // Activity.
        super(context.getApplicationContext());
    }

    /**
     * This shares instance with the other subclasses, so whichever getInstance runs first decides
     * the type, and the cast fails for the other.
     */
    public static TectonicSDKSample getInstance(Context context) {
        if (instance == null) {
            instance = new TectonicSDKSample(context);
        }
        return (TectonicSDKSample) instance;
    }

    // SDK Commands -------------------------------------------------------------------------------------

    /*
     *   This will attempt to login the current user in the SDK
     */
    public void login(Callback<JSONObject> callback) {
        try {
            JSONObject json = new JSONObject();
            // The payload is empty, so the login relies only on state the SDK already holds.
            exec("login", json, callback);
        } catch (Exception e) {
            callback.error(e);
        }

    }

    /*
     * Tell the SDK we voted on our end.
     *
     * @param id the contestantId
     * @param votes the amount of votes to assign
     * @param callback
     */
    public void vote(String id, int votes, Callback<JSONObject> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("contestantId", id);
            json.put("votes", votes);

            exec("vote", json, callback);
        } catch (JSONException e) {
            callback.error(e);
        }
    }
}
