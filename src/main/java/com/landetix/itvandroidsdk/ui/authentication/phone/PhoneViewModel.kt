/*
 * Drives the phone-entry screen. validate recomputes phone validity, the policy checkbox and the
 * button colour into viewStateStream. checkPhoneNumber sets LOADING, asks the cloud auth API
 * whether a user with that number exists, and navigates to a memorable-passcode page for an
 * existing user or a new-passcode page otherwise. A failure posts a CloudError and returns the
 * screen to IDLE.
 */
package com.landetix.itvandroidsdk.ui.authentication.phone

import androidx.lifecycle.MutableLiveData
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.UserExists
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.utilities.MemorablePasscodePage
import com.landetix.itvandroidsdk.ui.utilities.NewPasscodePage
import com.landetix.itvandroidsdk.ui.utilities.validation.Validators
import kotlinx.coroutines.CoroutineDispatcher
import retrofit2.Response

class PhoneViewModel(private val itvCloud: ItvCloud,
                              dispatcher: CoroutineDispatcher)
    : BaseViewModel(dispatcher) {

    /**
     * Created on first access; each update replaces the whole ViewState rather than changing
     * single fields.
     */
    val viewStateStream: MutableLiveData<PhoneFragment.ViewState> by lazy { MutableLiveData<PhoneFragment.ViewState>() }

    private fun onError(error: Throwable) {
        errorStream.value = CloudError.fromThrowable(error)
        // Going back to IDLE ends the LOADING state that checkPhoneNumber set, so the screen can
        // be used again after a failed check.
        viewStateStream.value = PhoneFragment.ViewState.IDLE
    }

    private fun onUserChecked(data: Response<UserExists>, phone: String) {
        // Either page receives the same phone number that was checked.
        navigationStream.value = when (data.body()!!.exists) {
            true -> MemorablePasscodePage(phone)
            false -> NewPasscodePage(phone)
        }
    }

    fun checkPhoneNumber(phone: String) {
        viewStateStream.value = PhoneFragment.ViewState.LOADING
        // The lookup and the navigation both run in the launched block, and the failure handler
        // passed alongside sends errors to onError.
        launch(block = {
            val data = itvCloud.authApi.checkUserExists(phone)
            onUserChecked(data, phone)
        }, onError = { onError(it) })
    }

    fun validate(phone: String, isPolicyAgreed: Boolean) {
        val isPhoneValid = Validators.UK_PHONE_VALIDATOR.isValid(phone)
        // For example, a valid number with the policy unchecked gives GRAY, and only both true
        // gives MAIN.
        viewStateStream.value = PhoneFragment.ViewState(
                isPhoneInputValid = isPhoneValid,
                isPrivacyCheckBoxChecked = isPolicyAgreed,
                buttonColor = when (isPhoneValid && isPolicyAgreed) {
                    true -> ItvButton.Color.MAIN
                    false -> ItvButton.Color.GRAY
                }
        )
    }
}
