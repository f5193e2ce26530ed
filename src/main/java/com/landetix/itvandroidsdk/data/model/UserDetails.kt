/*
 * Holds a user's token count and entry credit count.
 */
package com.landetix.itvandroidsdk.data.model

data class UserDetails(
    val tokens: Int,
    val entryCredits: Int
) {
    /**
     * Only a positive count qualifies; zero or a negative value gives false.
     */
    fun hasEntryCredits(): Boolean = entryCredits > 0
}
