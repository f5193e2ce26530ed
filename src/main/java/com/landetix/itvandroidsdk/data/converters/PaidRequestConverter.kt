/*
 * Builds the JSON body for a paid competition entry. It holds competition, bundle, phone, price
 * and payment type, a nested device data object, duplicated device keys, an optional answer, the
 * formBuilder array, numbered sponsor IDs and flattened sponsor form fields. Each call returns a
 * new object.
 */
package com.landetix.itvandroidsdk.data.converters

import com.landetix.itvandroidsdk.data.model.request.entry.PaidEntryRequest
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFieldType
import org.json.JSONArray
import org.json.JSONObject

class PaidRequestConverter {

    fun toJson(request: PaidEntryRequest): JSONObject {
        val json = JSONObject()
        json.put("competitionId", request.competitionId)
        json.put("idb", request.idb)
        json.put("bundleId", request.bundleId)
        json.put("phone", request.phone)
        json.put("price", request.price)
        // The payment method is sent as its key string, not as the method object.
        json.put("paymentType", request.method.key)

        // with() scopes the device data properties. JSONObject.put returns the same object, so the
        // three puts chain into one nested object.
        json.put("braintreeDeviceData", with(request.braintreeDeviceData) {
            JSONObject().put("device_session_id", device_session_id).put("fraud_merchant_id", fraud_merchant_id)
                .put("correlation_id", correlation_id)
        })

        json.put("deviceId", request.deviceId)
        json.put("device_id", request.deviceId)
        json.put("deviceType", request.deviceType)
        json.put("device_type", request.deviceType)
        json.put("deviceOs", request.deviceOs)
        json.put("device_os", request.deviceOs)
        // The answer key is added only when a form answer exists.
        request.formQuestionAnswer?.let {
            json.put("answer", it)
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

        // Sponsor IDs go under sponsor_1, sponsor_2 and so on by list position.
        request.sponsorsIds.forEachIndexed { index, sponsorId ->
            json.put("sponsor_${index + 1}", sponsorId)
        }

        // Sponsor field types without a branch are ignored, and a repeated type keeps the last
        // value written.
        request.sponsorFormBuilder.forEach { form ->
            when (form.type) {
                SponsorFieldType.TITLE -> json.put("sponsor_player_title", form.value)
                SponsorFieldType.FIRST_NAME -> json.put("sponsor_player_firstname", form.value)
                SponsorFieldType.SURNAME -> json.put("sponsor_player_surname", form.value)
                SponsorFieldType.ADDRESS -> json.put("sponsor_player_address", form.value)
                SponsorFieldType.POSTCODE -> json.put("sponsor_player_postcode", form.value)
                SponsorFieldType.HOMETOWN -> json.put("sponsor_player_hometown", form.value)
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
