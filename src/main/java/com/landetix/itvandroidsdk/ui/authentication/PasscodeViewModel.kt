/*
 * Runs the passcode screen's two cloud calls, login and forgot-passcode, and reports their results
 * through LiveData. Each call first sets viewStateStream to LOADING, then runs the request through
 * BaseViewModel.launch with a success block and an error handler. On success it pushes a Page to
 * navigationStream and logs an analytics event. On failure onError publishes a CloudError to
 * errorStream and then sets the given fallback state.
 */
package com.landetix.itvandroidsdk.ui.authentication

import androidx.lifecycle.MutableLiveData

import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizPage
import com.landetix.itvandroidsdk.ui.utilities.FreeEntryPage
import com.landetix.itvandroidsdk.ui.utilities.NewPasscodePage
import com.landetix.itvandroidsdk.ui.utilities.Page
import com.landetix.itvandroidsdk.ui.utilities.PaymentPage
import com.landetix.itvandroidsdk.ui.utilities.ViewState

import kotlinx.coroutines.CoroutineDispatcher

class PasscodeViewModel(private val itvCloud: ItvCloud,
                                 private val userRepository: UserRepository,
                                 dispatcher: CoroutineDispatcher) : BaseViewModel(dispatcher) {

    val viewStateStream: MutableLiveData<ViewState> by lazy { MutableLiveData<ViewState>() }

    /**
     * Shared failure path: converts the throwable to a CloudError and publishes it before the
     * fallback state is set.
     */
    private fun onError(error: Throwable, state: ViewState) {
        val fromThrowable = CloudError.fromThrowable(error)
        // An unauthorized login means the passcode was wrong
        val cloudError = if (fromThrowable == CloudError.UNAUTHORIZED) {
            // copy keeps every other field of the UNAUTHORIZED error and replaces only the
            // user-facing message.
            fromThrowable.copy(message = "Passcode doesn't match, please try again.")
        } else {
            fromThrowable
        }

        errorStream.value = cloudError

        viewStateStream.value = state
    }

    private fun openNextPage(competitionType: Competition.Type) {
        // Chooses the screen after login from the competition type, for example PAID leads to
        // PaymentPage. Any type not listed throws IllegalStateException.
        val page: Page = when (competitionType) {
            Competition.Type.PAID -> PaymentPage()
            Competition.Type.FREE -> FreeEntryPage()
            Competition.Type.BROADCAST -> BroadcastQuizPage()
            else -> throw IllegalStateException("This competition type is not supported!")
        }
        navigationStream.value = page
    }

    fun forgotPasscode(phone: String) {
        viewStateStream.value = ViewState.LOADING

        launch({
            itvCloud.authApi.forgotPasscode(phone)

            // Reached only if forgotPasscode returns without throwing. The phone is passed on so
            // the next page knows which number to use.
            navigationStream.value = NewPasscodePage(phone)

            ItvAnalytics.logRequestNewPasscode()
        }) {
            // Failure returns the screen to IDLE, so the user can try again.
            onError(it, ViewState.IDLE)
        }
    }

    fun login(phone: String, passcode: String, type: Competition.Type) {
        viewStateStream.value = ViewState.LOADING

        launch({
            val response = itvCloud.authApi.login(phone, passcode)

            // The token and phone are stored before navigation, so the next page is opened only
            // after sign-in has been recorded.
            userRepository.setSignedIn(response.token, response.phone)

            openNextPage(type)

            ItvAnalytics.logUserSignIn()
        }) {
            // Unlike forgotPasscode, a failed login leaves the screen DISABLED rather than IDLE.
            onError(it, ViewState.DISABLED)
        }
    }
}
