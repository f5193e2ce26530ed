/*
 * Drives the opt-in details screen by publishing view states (opt-in config, privacy notice,
 * loading, errors) on stateStream and page targets on navigationStream. postUserOptIn shows
 * loading, then sends the opt-in request through the cloud user API with the stored token and
 * phone number. On success it records the opt-in time and routes by opt-in state and competition
 * type. On failure it clears loading and passes the error to emitError, which signs the user out
 * on an unauthorized error.
 */
package com.landetix.itvandroidsdk.ui.entry.optin.details

import androidx.lifecycle.MutableLiveData

import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.OptInState
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.data.model.request.OptInRequest
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizSuccessPage
import com.landetix.itvandroidsdk.ui.utilities.FreeEntryPage
import com.landetix.itvandroidsdk.ui.utilities.OptInSuccessPage
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import com.landetix.itvandroidsdk.ui.utilities.PaymentPage
import com.landetix.itvandroidsdk.ui.utilities.PhonePage

import kotlinx.coroutines.CoroutineDispatcher

class OptInDetailsViewModel(private val itvCloud: ItvCloud,
                                   private val userRepository: UserRepository,
                                   private val configRepository: ConfigRepository,
                                   dispatcher: CoroutineDispatcher):
        BaseViewModel(dispatcher) {

    /**
     * Each emitted ViewState sets a single field and leaves the rest at their defaults, so every
     * new value replaces the whole previous state.
     */
    val stateStream: MutableLiveData<OptInDetailsFragment.ViewState> by lazy { MutableLiveData<OptInDetailsFragment.ViewState>() }

    /**
     * Read once on first use and then kept, so a later token or phone change in the repository is
     * not seen by this view model.
     */
    private val authToken by lazy { userRepository.token }
    private val phoneNumber by lazy { userRepository.phone }

    /**
     * Put error on stateStream
     * @param error [Error]
     */
    private fun emitError(error: Error) {
        stateStream.value = OptInDetailsFragment.ViewState(error = error)
        if (error.isUnauthorized) {
            //If unauthorised, sign out and go back to the phone page
            userRepository.setSignedOut()
            navigationStream.value = PhonePage(PageHost.Direction.BACKWARD)
        }
    }

    private fun openNextPage(sourceType: Competition.Type) {
        // Example: a FREE competition posted without a hard opt-in goes to FreeEntryPage; any type
        // other than the three listed throws.
        navigationStream.value = when (sourceType) {
            Competition.Type.PAID -> PaymentPage()
            Competition.Type.FREE -> FreeEntryPage()
            Competition.Type.BROADCAST -> BroadcastQuizSuccessPage
            else -> throw IllegalStateException("Unsupported optin type")
        }
    }

    fun loadOptInConfig() {
        stateStream.value = OptInDetailsFragment.ViewState(optInConfig = configRepository.optInConfig)
    }

    fun loadOptInPolicy() {
        stateStream.value = OptInDetailsFragment.ViewState(optInPolicy = configRepository.optInConfig.optinPrivacyNotice)
    }

    fun postUserOptIn(competition: Competition, state: OptInState, title: String = "", name: String = "",
                        surname: String = "", postcode: String = "") {
        stateStream.value = OptInDetailsFragment.ViewState(isLoading = true)
        launch(
                {
                    val request = OptInRequest(competition.idb, title, name, surname, postcode, state.jsonName)
                    itvCloud.userApi.postUserOptIn(authToken, phoneNumber, request)
                    // Reached only if the API call returns without throwing, so the timestamp is
                    // saved only for a completed request.
                    userRepository.saveOptInTimestamp(System.currentTimeMillis())
                    when (state) {
                        // A hard opt-in skips the payment, free entry or broadcast step and goes
                        // straight to the success page for this competition type.
                        OptInState.OPT_IN_HARD -> navigationStream.value = OptInSuccessPage(competition.type)
                        else -> openNextPage(competition.type)
                    }
                },
                {
                    // Loading is cleared first; emitError then posts a further state holding only
                    // the error.
                    stateStream.value = OptInDetailsFragment.ViewState(isLoading = false)
                    emitError(CloudError.fromThrowable(it))
                })
    }
}
