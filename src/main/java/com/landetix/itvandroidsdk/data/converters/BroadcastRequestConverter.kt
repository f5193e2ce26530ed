/*
 * Builds the JSON body for a broadcast survey entry with identity and device fields, a formBuilder
 * array of answered fields and flat top-level keys for sponsor form values. Each call fills a new
 * JSONObject, and the converter keeps no state between calls.
 */
package com.landetix.itvandroidsdk.data.converters

import com.landetix.itvandroidsdk.data.model.request.entry.BroadcastSurveyRequest
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFieldType
import org.json.JSONArray
import org.json.JSONObject

class BroadcastRequestConverter {

    fun toJson(request: BroadcastSurveyRequest): JSONObject {
        val json = JSONObject()
        json.put("competitionId", request.competitionId)
        json.put("transactionId", request.transactionId)
        // Each device value is written under both a camelCase and a snake_case key, so either
        // naming finds it.
        json.put("deviceId", request.deviceId)
        json.put("device_id", request.deviceId)
        json.put("deviceType", request.deviceType)
        json.put("device_type", request.deviceType)
        json.put("deviceOs", request.deviceOs)
        json.put("device_os", request.deviceOs)
        val formBuilderJson = JSONArray()
        // The array is always added. An empty form list gives an empty array, not a missing key.
        request.formBuilder.forEach { form ->
            val formJson = JSONObject()
            formJson.put("id", form.id)
            formJson.put("fieldType", form.fieldType)
            formJson.put("fieldValue", form.fieldValue)
            formBuilderJson.put(formJson)
        }
        json.put("formBuilder", formBuilderJson)

        // Sponsor fields are flattened to top-level keys. A repeated type overwrites the earlier
        // value, and types without a branch are dropped.
        request.sponsorFormBuilder.forEach { form ->
            when (form.type) {
                SponsorFieldType.TITLE -> json.put("sponsor_player_title", form.value)
                SponsorFieldType.FIRST_NAME -> json.put("sponsor_player_firstname", form.value)
                SponsorFieldType.SURNAME -> json.put("sponsor_player_surname", form.value)
                SponsorFieldType.ADDRESS -> json.put("sponsor_player_address", form.value)
                SponsorFieldType.POSTCODE -> json.put("sponsor_player_postcode", form.value)
                SponsorFieldType.HOMETOWN -> json.put("sponsor_player_hometown", form.value)
                // The email value fills both the player email key and the opt-in email key.
                SponsorFieldType.EMAIL -> {
                    json.put("sponsor_player_email", form.value)
                    json.put("sponsor_opt_in_email", form.value)
                }
                else -> {
                }
            }
        }

        return json
    }

}
