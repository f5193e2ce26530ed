/*
 * Decides whether to show the opt-in prompt for a competition, using a local cooldown check and
 * then a remote lookup of the user's current decision. The competition flag and the cooldown are
 * tested first, so the cloud call runs only when both pass.
 */
package com.landetix.itvandroidsdk.ui.entry.optin

import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.OptInState
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.data.repository.user.UserRepository

class OptInInteractor(
        private val itvCloud: ItvCloud,
        private val userRepository: UserRepository,
        private val configRepository: ConfigRepository
) {
    /**
     * Token and phone are read once, on first access, and cached for this instance, so later
     * changes in the repository are not picked up here.
     */
    private val authToken by lazy { userRepository.token }
    private val phoneNumber by lazy { userRepository.phone }

    // True once the configured cooldown has passed since the last saved opt-in
    private fun checkTimestamp(): Boolean = userRepository.optInTimestamp
            .let { timestamp -> System.currentTimeMillis().minus(timestamp) > configRepository.optInCooldown }

    /**
     * For example, with a timestamp of 1000, a current time of 5000 and a cooldown of 3000, the
     * difference 4000 exceeds 3000 and the cloud is queried.
     */
    suspend fun shouldShowOptIn(competition: CompetitionDetails): Boolean =
            if (!competition.isOptInWidgetVisible || !checkTimestamp()) {
                false
            } else {
                val optIn = itvCloud.userApi
                        .fetchUserOptIn(authToken, phoneNumber)
                // Only a user with no recorded decision is prompted again.
                optIn.optInState == OptInState.NO_DECISION
            }
}
