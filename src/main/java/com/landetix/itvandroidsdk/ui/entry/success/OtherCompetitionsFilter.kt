/*
 * Drops the competition with the given id and any type not in allowedTypes. The stable sort then
 * puts active competitions first and keeps the input order within each group.
 */
package com.landetix.itvandroidsdk.ui.entry.success

import com.landetix.itvandroidsdk.data.model.Competition

internal class OtherCompetitionsFilter(
        private val allowedTypes: Array<Competition.Type>
) {

    fun filter(input: List<Competition>, competitionId: Long) =
        input.asSequence()
                .filterNot { it.id == competitionId }
                .filter { allowedTypes.contains(it.type) }
                .sortedByDescending { it.isActive }
                .toList()
}
