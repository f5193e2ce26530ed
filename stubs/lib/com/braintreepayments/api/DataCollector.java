// Stand-in for Braintree's DataCollector (billing fraud data): answers with a JSON object holding a new device
// session id and correlation id, the shape the caller parses.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class DataCollector {
    /**
     * Both ids here are random and no device data is gathered, while Braintree collects it for
     * fraud checks.
     */
    public static void collectDeviceData(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        try {
            JSONObject data = new JSONObject()
                    .put("device_session_id", UUID.randomUUID().toString().replace("-", ""))
                    .put("correlation_id", UUID.randomUUID().toString().replace("-", ""));
            listener.onResponse(data.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
