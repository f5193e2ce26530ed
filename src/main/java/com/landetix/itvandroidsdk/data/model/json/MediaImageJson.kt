/*
 * Holds one image's metadata, all nullable, compared by identity rather than value.
 */
package com.landetix.itvandroidsdk.data.model.json

class MediaImageJson (
    val id: Long?,
    val title: String?,
    val alt: String?,
    val description: String?,
    val source: String?,
    val type: String?
)
