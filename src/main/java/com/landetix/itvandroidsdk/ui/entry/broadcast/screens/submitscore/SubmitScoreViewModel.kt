/*
 * Handles the final step of a broadcast entry: it posts the survey form, polls the transaction
 * status until it settles, and then picks the next page. Screen state reaches the fragment through
 * stateStream, and page changes go through the inherited navigationStream. Cached broadcast
 * details must exist before submitSurvey runs. Failures from the request or the polling become a
 * CloudError and are shown either as field errors or as one message.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore

import androidx.lifecycle.MutableLiveData
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.data.model.request.TransactionStatusRequest
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.cache.CacheRepository
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore.SubmitScoreFragment.ViewState
import com.landetix.itvandroidsdk.ui.entry.optin.OptInInteractor
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizSuccessPage
import com.landetix.itvandroidsdk.ui.utilities.OptInPage
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay

class SubmitScoreViewModel(private val itvCloud: ItvCloud,
                           private val optInInteractor: OptInInteractor,
                           private val userRepository: UserRepository,
                           val cacheRepository: CacheRepository,
                           dispatcher: CoroutineDispatcher): BaseViewModel(dispatcher) {

    /**
     * Each emission is a whole ViewState, so any field not passed here takes the ViewState
     * default.
     */
    val stateStream: MutableLiveData<ViewState> by lazy { MutableLiveData<ViewState>() }

    // region ::: Error
    private fun onError(error: CloudError) {
        // Form errors and the message are exclusive: with form errors the message is null, so the
        // fragment shows only field errors; otherwise it shows only the message.
        val hasFormErrors = error.hasFormErrors()
        stateStream.value = ViewState(isSubmitting = false,
                showError = if (hasFormErrors) null else error.messageText,
                showFormErrors = if (hasFormErrors) error.formErrors else null
        )
    }
    // endregion

    // region ::: Business Logic
    suspend fun checkTransaction(transactionId: String, competition: CompetitionDetails) {
        // Call the checkTransaction endpoint on the back end.
        val request = TransactionStatusRequest(transactionId, competition.id, PaymentMethod.FREE.key)
        // An exception thrown here leaves this method; when it is called from submitSurvey, it
        // reaches the onError handler given to launch.
        val status = itvCloud.paymentApi.checkTransaction(request, userRepository.token)

        when (status.result) {
            TransactionStatus.Result.COMPLETED -> {
                ItvAnalytics.logBroadcastEntrySuccess(competition.id)
                openNextPage(competition)
            }

            TransactionStatus.Result.FAILED,
            TransactionStatus.Result.UNKNOWN  -> {
                // If transaction fails or is unknown, show a generic error
                onError(CloudError.GENERIC)
            }

            else -> {
                // Still in progress: wait and poll again
                delay(CHECK_DELAY_MS)
                // This poll has no attempt limit, so a transaction that never settles is checked
                // every CHECK_DELAY_MS while the coroutine runs. For example, two in-progress
                // replies and then COMPLETED take 1 s + 3 s + 3 s of delay, plus request time.
                checkTransaction(transactionId = transactionId, competition = competition)
            }
        }
    }

    suspend fun openNextPage(competition: CompetitionDetails) {
        // If the opt-in check throws, the catch still opens the success page, so a failed check
        // never stops the user from finishing.
        try {
            val shouldShowOptIn = optInInteractor.shouldShowOptIn(competition)

            if (shouldShowOptIn) {
                navigationStream.run {
                    value = OptInPage(Competition.Type.BROADCAST, PageHost.Direction.FORWARD)
                }
            } else {
                navigationStream.run {
                    value = BroadcastQuizSuccessPage
                }
            }
        } catch (error: Throwable) {
            navigationStream.run {
                value = BroadcastQuizSuccessPage
            }
        }
    }

    fun submitSurvey(transactionId: String,
                     deviceId: String,
                     form: List<FormFieldPost<*>>,
                     sponsorsForm: List<SponsorFormFieldModel>) {
        // Submitting state is set before launching so that progress shows at once; in this class
        // only onError clears it, because success navigates away.
        stateStream.value = ViewState(isSubmitting = true)
        launch(block = {
            val competition = cacheRepository.broadcastCache.details!!
            val status = itvCloud.competitionsApi.postBroadcastSurvey(competition.id, transactionId,
                                                                      userRepository.token, deviceId,
                                                                      form, sponsorsForm)
            when (status.result) {
                 // These four results mean the survey was accepted: wait INITIAL_CHECK_DELAY_MS,
                 // then poll. Any other result shows the generic error and skips polling.
                 TransactionStatus.Result.COMPLETED,
                 TransactionStatus.Result.PENDING,
                 TransactionStatus.Result.ENTERED,
                 TransactionStatus.Result.ANSWERED_CORRECTLY -> delay(INITIAL_CHECK_DELAY_MS)

                else -> {
                    onError(CloudError.GENERIC)
                    return@launch
                }
            }

            checkTransaction(transactionId, competition)
        }, onError = {
            onError(CloudError.fromThrowable(it))
        })
    }
    // endregion

    // region ::: Singleton Components
    companion object {
        /**
         * Pause between status polls while the transaction is still in progress.
         */
        const val CHECK_DELAY_MS = 3000L
        /**
         * Pause between an accepted survey and the first status check.
         */
        const val INITIAL_CHECK_DELAY_MS = 1000L
    }
    // endregion
}
