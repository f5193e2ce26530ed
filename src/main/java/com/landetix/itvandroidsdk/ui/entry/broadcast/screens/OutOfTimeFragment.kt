/*
 * Shows the broadcast quiz timeout screen and sends the user on from its single button. setupView
 * reads the competition details, the submit-score forms and the answer result from the broadcast
 * cache, then fills the texts. On click, the answer status picks the next page, and a matching
 * analytics event is logged before each page change.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.screens

import android.widget.TextView

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.ui.base.NoopViewModel
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.entry.broadcast.BroadcastEntryFragment
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizNoCorrectPage
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizSubmitScorePage
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizSuccessPage
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.onClick

import kotlin.jvm.JvmStatic

class OutOfTimeFragment : BroadcastEntryFragment<NoopViewModel>() {

    override fun getLayoutResId() = R.layout.fragment_broadcast_quiz_timeout

    override fun setupView() {
        // All three cached values are unwrapped with !!, so setup throws if any is missing. The
        // click handler captures them and reads the answer status only when tapped.
        val details = cacheRepository.broadcastCache.details!!.broadcastCompetitionDetails
        val forms = cacheRepository.broadcastCache.submitScoreForms!!
        val answerDetails = cacheRepository.broadcastCache.answers!!

        view!!.findViewById<TextView>(R.id.itvQuizTimeoutTitle).text = details.timeoutDetails.timeoutText2.escapeHtml()
        view!!.findViewById<TextView>(R.id.itvQuizTimeoutText).text = details.timeoutDetails.timeoutText.escapeHtml()
        view!!.findViewById<ItvButton>(R.id.itvQuizTimeoutButton).apply {
            setThemeColor(competition.theme.primaryAsInt())
            setHeaderText(details.timeoutDetails.timeoutButtonText.escapeHtml())
            onClick {
                // COMPLETED and ANSWERED_CORRECTLY both count as a successful entry. Any other
                // status leads to the no-correct page.
                if (answerDetails.status == TransactionStatus.Result.COMPLETED || answerDetails.status == TransactionStatus.Result.ANSWERED_CORRECTLY) {
                    // The submit-score page appears only when the feature is enabled and at least
                    // one form field is active. If it is enabled with no active field, the entry
                    // goes straight to success.
                    if (details.submitScoreDetails.submitScoreEnabled && forms.hasAnyActiveField()) {
                        ItvAnalytics.logBroadcastSubmitScore(competition.id)
                        changePage(BroadcastQuizSubmitScorePage)
                    } else {
                        ItvAnalytics.logBroadcastEntrySuccess(competition.id)
                        changePage(BroadcastQuizSuccessPage)
                    }
                } else {
                    ItvAnalytics.logBroadcastNoCorrectAnswer(competition.id)
                    changePage(BroadcastQuizNoCorrectPage)
                }
            }
        }
    }

    /**
     * The screen keeps no state, so the factory goes unused.
     */
    override fun createViewModel(factory: ViewModelFactory) = NoopViewModel()

    companion object {
        @JvmStatic
        fun create() = OutOfTimeFragment()
    }
}
