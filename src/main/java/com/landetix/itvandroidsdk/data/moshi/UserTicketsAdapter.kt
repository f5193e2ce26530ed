package com.landetix.itvandroidsdk.data.moshi

import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.UserTickets
import com.landetix.itvandroidsdk.data.model.json.UserTicketJson
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Maps a user's tickets per competition; -1 marks a missing id or capping.
 */
class UserTicketsAdapter {
    @FromJson
    fun fromJson(json: UserTicketJson): UserTickets {
        // assign defaults if values from json are null
        val competitionId = json.competitionId ?: -1L
        val capping = json.capping ?: -1

        // try parse type of competition, set to unknown if not possible
        val type = try {
            // Matches enum names case-insensitively via upper-casing; any failure, including an
            // unknown name, falls back to UNKNOWN.
            Competition.Type.valueOf(json.type.toUpperCase())
        } catch (ex: Exception) {
            null
        } ?: Competition.Type.UNKNOWN

        // assign default value if tickets is null
        val tickets = json.tickets ?: mapOf()

        return UserTickets(
            competitionId = competitionId,
            capping = capping,
            type = type,
            tickets = tickets
        )
    }

    @ToJson
    fun toJson(tickets: UserTickets): UserTicketJson {
        // Writes the type as the lower-cased enum name, which fromJson accepts again.
        return UserTicketJson(
            competitionId = tickets.competitionId,
            capping = tickets.capping,
            type = tickets.type.name.toLowerCase(),
            tickets = tickets.tickets
        )
    }
}
