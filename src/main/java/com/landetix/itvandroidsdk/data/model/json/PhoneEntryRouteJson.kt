/*
 * Holds a phone entry route's number and description, both of them nullable.
 */
package com.landetix.itvandroidsdk.data.model.json

data class PhoneEntryRouteJson (
    val number: String?,
    val description: String?
)
