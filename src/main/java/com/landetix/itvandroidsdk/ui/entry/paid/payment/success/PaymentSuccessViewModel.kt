/*
 * Loads the payment success screen's data using the entry success view state. fetchSuccessDetails
 * starts four loads without waiting on any of them. Each load writes a new ViewState with one
 * field set into the shared viewStateStream, so updates arrive in whatever order the calls finish.
 * Two helpers build web addresses from the configured website URL.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.payment.success

import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.entry.success.EntrySuccessFragment
import com.landetix.itvandroidsdk.ui.entry.success.EntrySuccessViewModel

class PaymentSuccessViewModel(itvCloud: ItvCloud,
                              userRepository: UserRepository,
                              configRepository: ConfigRepository) :
    EntrySuccessViewModel(itvCloud, userRepository, configRepository) {

  fun fetchSuccessDetails(competitionId: Long) {
    // The order of these calls does not fix the order in which their results reach the screen.
    loadDetails(competitionId)
    loadUserSpentAmount()
    loadUserTokens()
    loadOtherCompetitions(competitionId)
  }

  private fun loadDetails(competitionId: Long) {
    launch({
      // Fetch congratulations message
      itvCloud.competitionsApi.fetchActiveCompetitionById(competitionId).let { details ->
        viewStateStream.value = EntrySuccessFragment.ViewState(
            congratulationsText = details.freeCompetitionDetails.congratulationsBody
        )
      }
    }, { error ->
      viewStateStream.value = EntrySuccessFragment.ViewState(
          // no congratulations message
          congratulationsText = ""
      )
    })
  }

  private fun loadUserSpentAmount() {
    // Unlike loadDetails, this passes no error block, so a failed fetch emits no state from here.
    launch({
      // Fetch user spent amount
      itvCloud.userApi.fetchUserSpentAmount(userRepository.token).let { amount ->
        viewStateStream.value = EntrySuccessFragment.ViewState(
            spentAmount = amount
        )
      }
    })
  }

  private fun loadUserTokens() {
    launch({
      // Fetch user detail
      itvCloud.userApi.fetchUserDetails(userRepository.token).let { user ->
        viewStateStream.value = EntrySuccessFragment.ViewState(
            userTokens = user.tokens
        )
      }
    })
  }

  /**
   * The inherited mobile URL parameters follow the path directly.
   */
  fun getBonusTokensWebUrl() = "${configRepository.websiteUrl}tokens$mobileUrlParams"
  fun getTicketsInfoWebUrl() = "${configRepository.websiteUrl}profile/winsday-info"
}
