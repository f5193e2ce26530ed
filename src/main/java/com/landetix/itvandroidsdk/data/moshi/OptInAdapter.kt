/*
 * Converts between OptInJson and the OptIn model in both directions for Moshi. Reading fills
 * missing text with empty strings and maps the raw state through OptInState.fromJson, while
 * writing stores the state as its jsonName.
 */
package com.landetix.itvandroidsdk.data.moshi

import com.landetix.itvandroidsdk.data.model.OptIn
import com.landetix.itvandroidsdk.data.model.OptInState
import com.landetix.itvandroidsdk.data.model.json.OptInJson
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal class OptInAdapter {

    @FromJson
    fun fromJson(
        json: OptInJson
    ): OptIn {
        return with(json) {
            OptIn(
                title = title ?: "",
                name = name ?: "",
                surname = surname ?: "",
                postcode = postcode ?: "",
                optInState = OptInState.fromJson(optInState)
            )
        }
    }

    @ToJson
    fun toJson(
        value: OptIn
    ): OptInJson {
        // Text fields that were absent on read come back out as empty strings, not null.
        return OptInJson(
            title = value.title,
            name = value.name,
            surname = value.surname,
            postcode = value.postcode,
            optInState = value.optInState.jsonName
        )
    }


}
