/*
 * Drives a round trip with the external settings app. openTectonicSettingsApp fetches the current
 * overrides from the shared bridge and launches the app with them for a result.
 * overrideTectonicSettings takes the returned intent and pushes its "json" extra back through
 * setOverrides, so the caller is expected to pass it the result for the same requestCode. Failures
 * at every step are logged and shown as a long toast, which falls back to toString when the
 * exception has no message.
 */
package com.sybenor.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sybenor.android.sdk.utils.OverrideUtils;

import org.json.JSONObject;

public class TectonicSettingsManager {

    public static final String TAG = TectonicSettingsManager.class.getSimpleName();

    public static void openTectonicSettingsApp(final Activity activity, final int requestCode) {
        // Without the app there is nothing to start, so the user is told to install it and no
        // overrides are requested.
        if (!OverrideUtils.isSettingsAppInstalled(activity)) {
            Log.d(TAG, "openTectonicSettingsApp isSettingsAppInstalled=false");
            Toast.makeText(activity, "Please install Tectonic Settings app", Toast.LENGTH_LONG).show();
            return;
        }

        TectonicSDKBridge.getInstance(activity).getOverrides(new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "TectonicSDKBridge getOverrides onSuccess overrides=" + jsonObject);
                // The launch waits until the overrides arrive, because the intent is built from
                // them.
                activity.startActivityForResult(OverrideUtils.createIntent(activity, jsonObject), requestCode);
            }

            @Override
            public void onError(TectonicException error) {
                Log.d(TAG, "TectonicSDKBridge getOverrides onError error=" + error.getMessage());
                Toast.makeText(activity, error.getMessage() !=  null? error.getMessage(): error.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void overrideTectonicSettings(Activity activity, Intent data) {
        Log.d(TAG, "overrideTectonicSettings");
        try {
            // A null data intent, a missing extra and malformed JSON all throw here and end in the
            // catch below.
            String strOverrides = data.getStringExtra("json");
            JSONObject jsonObject = new JSONObject(strOverrides);
            TectonicSDKBridge.getInstance(activity).setOverrides(jsonObject, new TectonicSDK.Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d(TAG, "TectonicSDKBridge setOverrides onSuccess jsonObject=" + jsonObject);
                }

                @Override
                public void onError(TectonicException error) {
                    Log.d(TAG, "TectonicSDKBridge setOverrides onError error=" + error.getMessage());
                    Toast.makeText(activity, error.getMessage() !=  null? error.getMessage(): error.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage() !=  null? e.getMessage(): e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
