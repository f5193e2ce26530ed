/*
 * Holds a postal entry route as two nullable address lines, compared by value.
 */
package com.landetix.itvandroidsdk.data.model.json

data class PostalEntryRouteJson (
    val addressLine1: String?,
    val addressLine2: String?
)
