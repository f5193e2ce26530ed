/*
 * Holds one competition's per-key ticket counts and totals them.
 */
package com.landetix.itvandroidsdk.data.model

data class UserTickets(
    val competitionId: Long,
    val capping: Int,
    val type: Competition.Type,
    val tickets: Map<String, Int>
) {
    fun countTickets(): Int {
        // Sums every map value, so an empty map gives 0.
        return tickets.entries.sumBy { it.value }
    }
}
