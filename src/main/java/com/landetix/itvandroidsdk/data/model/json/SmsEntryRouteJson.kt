/*
 * Holds an SMS entry route's number, text and description, all nullable.
 */
package com.landetix.itvandroidsdk.data.model.json

data class SmsEntryRouteJson (
    val number: String?,
    val text: String?,
    val description: String?
)
