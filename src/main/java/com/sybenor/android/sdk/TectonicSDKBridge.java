/*
 * Turns typed app calls into JSON payloads and hands each one to the inherited exec under a
 * command name, with results going back through the caller's Callback. Instances are shared
 * through the inherited static instance field, which getInstance creates lazily around the
 * application context. Each method that builds a payload catches JSONException and reports it
 * through callback.error instead of throwing.
 */
package com.sybenor.android.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicSDKBridge extends TectonicSDK {

    public static String TAG = TectonicSDKBridge.class.getSimpleName();

    public TectonicSDKBridge(Context context) {
        // The application context is kept so that the shared instance does not hold an Activity
        // alive.
        super(context.getApplicationContext());
    }

    public static TectonicSDKBridge getInstance(Context context) {
        if (instance == null) {
            instance = new TectonicSDKBridge(context);
        }
        // The instance field is shared with the other subclasses of TectonicSDK, so if another
        // subclass created it first, this cast throws ClassCastException.
        return (TectonicSDKBridge) instance;
    }

    /**
     * Sends {"source":"google","authData":{"license":keyA,"signature":keyB}} as the login payload.
     */
    public void login(String keyA, String keyB, Callback<JSONObject> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("source", "google");

            JSONObject authData = new JSONObject();
            authData.put("license", keyA);
            authData.put("signature", keyB);

            json.put("authData", authData);

            exec("login", json, callback);
        } catch (JSONException e) {
            callback.error(e);
        }

    }

    /**
     * org.json's put removes a key whose value is null, so any null argument leaves its field out
     * of the sendQuestion payload.
     */
    public void question(String name, String email, String phone, String question, String log, Callback<JSONObject> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("email", email);
            json.put("phone", phone);
            json.put("question", question);
            json.put("logfile", log);

            exec("sendQuestion", json, callback);
        } catch (JSONException e) {
            callback.error(e);
        }
    }

    /**
     * Wraps a single answer in the nested shape that submitPoll expects: pollId 3, questionId 7
     * and answerId 12 give {"pollId":3,"answers":[{"questionId":7,"answerIds":[12]}]}.
     */
    public void submitPoll(int pollId, int questionId, int answerId, Callback<JSONObject> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("pollId", pollId);
            JSONArray answer = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("questionId", questionId);
            JSONArray ids = new JSONArray();
            ids.put(answerId);
            obj.put("answerIds", ids);
            answer.put(obj);
            json.put("answers", answer);

            exec("submitPoll", json, callback);
        } catch (JSONException e) {
            callback.error(e);
        }
    }

    public void vote(int id, int votes, Callback<JSONObject> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("contestantId", id);
            json.put("votes", votes);

            exec("vote", json, callback);
        } catch (JSONException e) {
            callback.error(e);
        }
    }

    /**
     * Sends a caller-built payload unchanged, so it must already have the nested answers shape
     * that the other overload builds.
     */
    public void submitPoll(JSONObject poll, Callback<JSONObject> callback) {
        exec("submitPoll", poll, callback);
    }
}
