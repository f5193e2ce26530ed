/*
 * Wraps the list of competitions that one response carries.
 */
package com.landetix.itvandroidsdk.data.model

data class CompetitionsResponse(
    val competitions: List<Competition>
)
