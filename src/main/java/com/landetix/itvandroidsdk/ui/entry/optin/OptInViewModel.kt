/*
 * Drives the opt-in screen. It publishes view states for config, terms, loading and errors through
 * stateStream, and sends navigation targets through the inherited navigationStream. postUserOptIn
 * sends the user's choice to the cloud, records the time so the interactor's cooldown restarts,
 * then moves on by competition type. On failure it clears loading and shows an error. An
 * unauthorized error also signs the user out and sends them back to the phone page.
 */
package com.landetix.itvandroidsdk.ui.entry.optin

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
import com.landetix.itvandroidsdk.ui.utilities.Page
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import com.landetix.itvandroidsdk.ui.utilities.PaymentPage
import com.landetix.itvandroidsdk.ui.utilities.PhonePage
import kotlinx.coroutines.CoroutineDispatcher

class OptInViewModel(
        private val itvCloud: ItvCloud,
        private val userRepository: UserRepository,
        private val configRepository: ConfigRepository,
        dispatcher: CoroutineDispatcher
) : BaseViewModel(dispatcher) {

    val stateStream: MutableLiveData<OptInFragment.ViewState> by lazy { MutableLiveData<OptInFragment.ViewState>() }

    /**
     * Token and phone are read once, on first access, and then cached, so a later sign-in is not
     * reflected in this instance.
     */
    private val authToken by lazy { userRepository.token }
    private val phoneNumber by lazy { userRepository.phone }

    /**
     * The error state is posted before any sign-out, so observers still receive the error even
     * when navigation follows.
     */
    private fun emitError(error: Error) {
        stateStream.value = OptInFragment.ViewState(error = error)
        if (error.isUnauthorized) {
            userRepository.setSignedOut()
            navigationStream.value = PhonePage(PageHost.Direction.BACKWARD)
        }
    }

    private fun openNextPage(sourceType: Competition.Type) {
        // PAID, FREE and BROADCAST each map to a page; any other type throws IllegalStateException
        // instead of navigating.
        val page: Page = when (sourceType) {
            Competition.Type.PAID -> PaymentPage()
            Competition.Type.FREE -> FreeEntryPage()
            Competition.Type.BROADCAST -> BroadcastQuizSuccessPage
            else -> throw IllegalStateException("Unsupported optin type")
        }
        navigationStream.value = page
    }

    fun loadOptInConfig() {
        stateStream.value = configRepository.optInConfig
                .let { OptInFragment.ViewState(optInConfig = it) }
    }

    /**
     * Reads the same optInConfig as loadOptInConfig but emits only its terms text.
     */
    fun loadOptInTerms() {
        stateStream.value = configRepository.optInConfig
                .let { OptInFragment.ViewState(optInTerms = it.optinTermsAndConditions) }
    }

    fun postUserOptIn(competition: Competition, state: OptInState) {
        // Loading is set synchronously, before the coroutine starts, so progress shows while the
        // request is in flight.
        stateStream.value = OptInFragment.ViewState(isLoading = true)
        launch(
                block = {
                    val optInRequest = OptInRequest(
                            idbId = competition.idb,
                            optInState = state.jsonName
                    )
                    itvCloud.userApi.postUserOptIn(authToken, phoneNumber, optInRequest)
                    userRepository.saveOptInTimestamp(System.currentTimeMillis())
                    openNextPage(competition.type)
                },
                onError = { error ->
                    stateStream.value = OptInFragment.ViewState(isLoading = false)
                    emitError(CloudError.fromThrowable(error))
                }
        )
    }
}
