/*
 * Moshi model for a ticket count with an optional publish date.
 */
package com.landetix.itvandroidsdk.data.model.json

data class DrawTicketJson(
    val ticketsCount: Int,
    val publishDate: String?
)
