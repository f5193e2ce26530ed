/*
 * Only idbId and optInState must be supplied, because every other field has a default value.
 */
package com.landetix.itvandroidsdk.data.model.request

data class OptInRequest (
    val idbId: String,
    val title: String = "",
    val name: String = "",
    val surname: String = "",
    val postcode: String = "",

    val optInState: String,
    val optInSource: String = "tm"
)
