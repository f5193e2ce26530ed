/*
 * Parses a JSON string into three string identifiers, giving an empty string for any key the
 * object lacks.
 */
package com.landetix.itvandroidsdk.data.model

import org.json.JSONObject

data class DeviceData(
    val device_session_id: String,
    val fraud_merchant_id: String,
    val correlation_id: String
) {
    companion object {
        fun fromJson(json: String): DeviceData {
            val json = JSONObject(json)

            // The has check gives an empty string for a missing key, where getString alone would
            // throw a JSONException.
            val device_session_id = if (json.has("device_session_id")) json.getString("device_session_id") else ""
            val fraud_merchant_id = if (json.has("fraud_merchant_id")) json.getString("fraud_merchant_id") else ""
            val correlation_id = if (json.has("correlation_id")) json.getString("correlation_id") else ""

            return DeviceData(device_session_id, fraud_merchant_id, correlation_id)
        }
    }
}
