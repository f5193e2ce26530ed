/*
 * Runs the free-entry screen of a competition: it loads the competition details, either shows the
 * entry form or sends the user to an opt-in page, posts the entry, and then polls the transaction
 * until it reaches a final result. Every screen change is published as a whole
 * FreeEntryFragment.ViewState on stateStream, and page changes go through navigationStream.
 * competitionDetails is only set when details are shown, and openSuccessPage reads it, so a
 * successful loadFreeEntryDetails must come before any submit that reaches success.
 */
package com.landetix.itvandroidsdk.ui.entry.free

import androidx.lifecycle.MutableLiveData
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.data.model.FreeCompetitionDetails
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.data.model.request.TransactionStatusRequest
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel
import com.landetix.itvandroidsdk.ui.entry.optin.OptInInteractor
import com.landetix.itvandroidsdk.ui.utilities.FreeEntrySuccessPage
import com.landetix.itvandroidsdk.ui.utilities.OptInPage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay

class FreeEntryViewModel(
    private val itvCloud: ItvCloud,
    private val userRepository: UserRepository,
    private val optInInteractor: OptInInteractor,
    dispatcher: CoroutineDispatcher
) : BaseViewModel(dispatcher) {

    companion object {
        /**
         * Wait before the first status check after posting (1 s); CHECK_DELAY_MS spaces later
         * checks 5 s apart.
         */
        const val INITIAL_CHECK_DELAY_MS = 1000L
        const val CHECK_DELAY_MS = 5000L
    }

    /**
     * Reading this before onDetailsLoaded has run throws UninitializedPropertyAccessException,
     * which is what happens after the opt-in route is taken.
     */
    lateinit var competitionDetails: FreeCompetitionDetails

    /**
     * Each setValue replaces the whole state, so any ViewState argument left out takes its default
     * rather than keeping the earlier value.
     */
    val stateStream: MutableLiveData<FreeEntryFragment.ViewState> by lazy { MutableLiveData<FreeEntryFragment.ViewState>() }

    /**
     * Sponsors are sorted before filtering, so the ones kept stay in order: orders 3, 1, 2 with
     * only 3 and 1 opted in give 1, 3.
     */
    private fun onDetailsLoaded(competitionDetails: CompetitionDetails) {
        this.competitionDetails = competitionDetails.freeCompetitionDetails
        stateStream.setValue(
            FreeEntryFragment.ViewState(
                this.competitionDetails.leadText,
                this.competitionDetails.question,
                this.competitionDetails.applicationStatus,
                this.competitionDetails.applicationText,
                false,
                null,
                competitionDetails.sponsors.sortedBy { it.order }
                    .filter { it.sponsorshipOptIn }, competitionDetails.formBuilder,
                null,
                true
            )
        )
    }

    /**
     * Form errors and the general error exclude each other: with field errors only those are
     * shown, otherwise the error itself; either way the submit button and input come back.
     */
    private fun onSubmitError(error: CloudError) {
        stateStream.setValue(
            FreeEntryFragment.ViewState(
                submitButtonState = Pair(R.string.text_submit, ItvButton.Color.MAIN),
                enableUserInput = true,
                showError = if (error.hasFormErrors()) null else error,
                showFormErrors = if (error.hasFormErrors()) error.formErrors else null,
            )
        )
    }

    private fun openSuccessPage() {
        stateStream.setValue(
            FreeEntryFragment.ViewState(
                enableUserInput = true
            )
        )
        // The success page takes its title and body from the stored details, after input has been
        // re-enabled.
        navigationStream.setValue(
            FreeEntrySuccessPage(
                competitionDetails.congratulationsTitle,
                competitionDetails.congratulationsBody
            )
        )
    }

    /**
     * Each pending result waits CHECK_DELAY_MS and calls itself again, with no attempt limit here;
     * a thrown error leaves the loop and reaches the caller's error handler, which in submit
     * resets the form.
     */
    suspend fun checkTransaction(transactionId: String, competitionId: Long) {
        val transactionStatus = itvCloud.paymentApi.checkTransaction(
            TransactionStatusRequest(transactionId, competitionId, PaymentMethod.FREE.key),
            userRepository.token
        )
        when (transactionStatus.result) {
            TransactionStatus.Result.COMPLETED -> {
                ItvAnalytics.logFreeEntrySuccess(competitionId)
                openSuccessPage()
            }

            // A failed or unknown status both end in the same generic error.
            TransactionStatus.Result.FAILED, TransactionStatus.Result.UNKNOWN -> {
                onSubmitError(CloudError.GENERIC)
            }

            else -> {
                // Still pending: poll again after a pause
                delay(CHECK_DELAY_MS)
                checkTransaction(transactionId, competitionId)
            }
        }
    }

    fun loadFreeEntryDetails(competitionId: Long) {
        // Shown before the fetch starts, so the screen is in a loading state during the network
        // call.
        stateStream.setValue(
            FreeEntryFragment.ViewState(
                null, null, null, null, true, null, null, null, null, false
            )
        )
        launch({
            val competitionDetails =
                itvCloud.competitionsApi.fetchActiveCompetitionById(competitionId)

            // When opt-in is needed the details are not stored, and the user is sent to the opt-in
            // page instead of seeing the form.
            val shouldShowOptIn = optInInteractor.shouldShowOptIn(competitionDetails)

            if (!shouldShowOptIn) {
                // The details are shown after 500 ms, while the opt-in branch navigates after 250
                // ms.
                delay(500L)
                onDetailsLoaded(competitionDetails)
            } else {
                delay(250L)
                navigationStream.setValue(
                    OptInPage(Competition.Type.FREE)
                )
            }
        }, {
            // A failed fetch or opt-in check clears loading and shows the error converted from the
            // Throwable.
            stateStream.setValue(
                FreeEntryFragment.ViewState(
                    showLoading = false,
                    showError = CloudError.fromThrowable(it)
                )
            )
        })
    }

    fun submit(
        competitionId: Long,
        tcChecked: Boolean,
        answer: String?,
        application: String?,
        sponsorIds: List<Long>,
        sponsorsForm: List<SponsorFormFieldModel>,
        form: List<FormFieldPost<*>>,
        deviceId: String
    ) {
        // Grays the button and locks input so the entry cannot be sent twice while the post is in
        // flight.
        stateStream.setValue(
            FreeEntryFragment.ViewState(
                submitButtonState = Pair(R.string.text_please_wait, ItvButton.Color.GRAY),
                enableUserInput = false
            )
        )

        launch({
            val transaction = itvCloud.competitionsApi.postFreeEntry(
                competitionId = competitionId,
                authToken = userRepository.token,
                phoneNumber = userRepository.phone,
                tcFull = tcChecked,
                answer = answer,
                application = application,
                sponsors = sponsorIds,
                sponsorsForm = sponsorsForm,
                form = form,
                deviceId = deviceId
            )

            // A result other than COMPLETED or PENDING from the post is treated as failure; only
            // those two go on to polling, so a failed entry never starts the status loop.
            if (transaction.result != TransactionStatus.Result.COMPLETED && transaction.result != TransactionStatus.Result.PENDING) {
                onSubmitError(CloudError.GENERIC)
                return@launch
            }
            // Even a COMPLETED post goes through one status check before the success page.
            delay(INITIAL_CHECK_DELAY_MS)
            checkTransaction(transaction.transactionId, competitionId)
        }, {
            // Catches errors from both the post and the polling loop, so any thrown failure
            // unlocks the form again.
            onSubmitError(CloudError.fromThrowable(it))
        })
    }

}
