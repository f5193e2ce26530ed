/*
 * Holds an opt-in's name, postcode and state, all nullable, with value equality.
 */
package com.landetix.itvandroidsdk.data.model.json

data class OptInJson (
    val title: String?,
    val name: String?,
    val surname: String?,
    val postcode: String?,
    val optInState: String?
)
