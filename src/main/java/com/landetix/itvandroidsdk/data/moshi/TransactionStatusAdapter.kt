/*
 * Maps transaction-status JSON to and from the TransactionStatus model. It turns the raw status
 * string into a Result constant and each draw-ticket entry into a DrawTicket. Reading normalises
 * the data: dates go through toItvDateFormat and a missing ticket list becomes empty. Writing
 * copies publishDate back unchanged.
 */
package com.landetix.itvandroidsdk.data.moshi

import com.landetix.itvandroidsdk.data.model.DrawTicket
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.json.DrawTicketJson
import com.landetix.itvandroidsdk.data.model.json.TransactionStatusJson
import com.landetix.itvandroidsdk.utilities.extensions.toItvDateFormat
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class TransactionStatusAdapter {

    @FromJson
    fun fromJson(json: TransactionStatusJson): TransactionStatus {

        val transactionId = json.transactionId
        // The status is matched against each Result's jsonName. A null or unrecognised status,
        // such as a string no constant carries, falls back to UNKNOWN instead of failing.
        val status = TransactionStatus.Result.values().firstOrNull { it.jsonName == json.status }
            ?: TransactionStatus.Result.UNKNOWN

        val drawTickets = json.drawTickets?.map {

            val ticketsCount = it.ticketsCount
            // A null publish date becomes an empty string rather than an error.
            val publishDate = it.publishDate?.toItvDateFormat() ?: ""

            DrawTicket(ticketsCount = ticketsCount, publishDate = publishDate)
        } ?: listOf()

        return TransactionStatus(
            transactionId = transactionId,
            result = status,
            drawTickets = drawTickets
        )
    }

    @ToJson
    fun toJson(value: TransactionStatus): TransactionStatusJson {
        return TransactionStatusJson(
            transactionId = value.transactionId,
            status = value.result.jsonName,
            drawTickets = value.drawTickets.map {
                DrawTicketJson(
                    ticketsCount = it.ticketsCount,
                    publishDate = it.publishDate
                )
            }
        )
    }
}
