/*
 * Groups one phone, one SMS and one postal entry route, all three required.
 */
package com.landetix.itvandroidsdk.data.model.json

data class EntryRoutesJson (
    val phone: PhoneEntryRouteJson,
    val sms: SmsEntryRouteJson,
    val postal: PostalEntryRouteJson
)
