/*
 * Pairs a competition id with a device id; device type and OS have defaults.
 */
package com.landetix.itvandroidsdk.data.model.request.entry

data class BroadcastEntryRequest(
    val competitionId: Long,
    val deviceId: String,
    val deviceType : String = "mobile",
    val deviceOs : String? = "android"
)
