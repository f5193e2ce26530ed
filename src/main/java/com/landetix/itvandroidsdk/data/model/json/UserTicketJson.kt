/*
 * Ticket record in which every field except type is nullable, so callers must check for null
 * before use.
 */
package com.landetix.itvandroidsdk.data.model.json

data class UserTicketJson(

    val competitionId: Long?,

    val capping: Int?,

    val type: String,

    val tickets: Map<String, Int>?
)
