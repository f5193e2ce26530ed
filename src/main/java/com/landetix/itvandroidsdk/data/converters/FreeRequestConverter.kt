/*
 * Serializes a FreeEntryRequest into the JSON body for a free competition entry, with snake_case
 * keys for the core fields. Optional answer and application are included only when non-null.
 * Sponsor IDs become numbered keys, and form and sponsor form lists are laid out the same way as
 * in the broadcast converter.
 */
package com.landetix.itvandroidsdk.data.converters

import com.landetix.itvandroidsdk.data.model.request.entry.FreeEntryRequest
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFieldType
import org.json.JSONArray
import org.json.JSONObject

class FreeRequestConverter {

    fun toJson(request: FreeEntryRequest): JSONObject {
        val json = JSONObject()
        json.put("competition_id", request.competitionId)
        json.put("phone_number", request.phoneNumber)
        json.put("tc_full", request.tcFull)
        json.put("deviceId", request.deviceId)
        // Device values are duplicated under camelCase and snake_case keys.
        json.put("device_id", request.deviceId)
        json.put("deviceType", request.deviceType)
        json.put("device_type", request.deviceType)
        json.put("deviceOs", request.deviceOs)
        json.put("device_os", request.deviceOs)
        // Checking for null first means the key is simply absent when there is no answer.
        request.answer?.let {
            json.put("answer", it)
        }
        request.application?.let {
            json.put("application", it)
        }
        val formBuilderJson = JSONArray()
        request.formBuilder.forEach { form ->
            val formJson = JSONObject()
            formJson.put("id", form.id)
            formJson.put("fieldType", form.fieldType)
            formJson.put("fieldValue", form.fieldValue)
            formBuilderJson.put(formJson)
        }
        json.put("formBuilder", formBuilderJson)

        // IDs are numbered from 1 in list order. For example, ["a", "b"] gives sponsor_1 = a and
        // sponsor_2 = b, and an empty list adds no keys.
        request.sponsorsIds.forEachIndexed { index, sponsorId ->
            json.put("sponsor_${index + 1}", sponsorId)
        }

        request.sponsorFormBuilder.forEach { form ->
            when (form.type) {
                SponsorFieldType.TITLE -> json.put("sponsor_player_title", form.value)
                SponsorFieldType.FIRST_NAME -> json.put("sponsor_player_firstname", form.value)
                SponsorFieldType.SURNAME -> json.put("sponsor_player_surname", form.value)
                SponsorFieldType.ADDRESS -> json.put("sponsor_player_address", form.value)
                SponsorFieldType.POSTCODE -> json.put("sponsor_player_postcode", form.value)
                SponsorFieldType.HOMETOWN -> json.put("sponsor_player_hometown", form.value)
                // An EMAIL entry writes its value to both the player email key and the opt-in
                // email key.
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
