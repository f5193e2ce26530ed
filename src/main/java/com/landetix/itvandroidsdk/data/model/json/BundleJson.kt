package com.landetix.itvandroidsdk.data.model.json

import com.squareup.moshi.Json

/**
 * Moshi fills these by reflection, so a missing key can leave a non-null property null. Only
 * versionId is renamed, from "version_id".
 */
class BundleJson(
    val id: Long,
    @field:Json(name = "version_id")
    val versionId: Long,
    val text: String,
    val paid: Int,
    val free: Int,
    val tokens: Long,
    val cost: Long,
    val bestValueStatus: Boolean
)
