/*
 * Shows the confirmation screen after a paid entry: the amount paid, the bonus tokens and draw
 * tickets earned, and follow-up actions. onViewCreated fills the parts that come from the fragment
 * arguments, then asks the view model for success details. Those details come back through
 * viewStateStream, which createViewModel observes, and render applies only the non-null fields to
 * the matching views. Buttons open web pages whose URLs come from the view model, or close the
 * host activity.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.payment.success

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.DrawTicket
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.data.model.SpentAmount
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvTokensSheet
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.entry.success.EntrySuccessFragment
import com.landetix.itvandroidsdk.utilities.extensions.asBritishPounds
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.visible
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import kotlinx.android.synthetic.main.fragment_payment_success.*

class PaymentSuccessFragment : EntrySuccessFragment() {

    // The arguments must hold a PaymentBundle under this key; if it is missing, the cast fails the
    // first time this property is read.
    private val paymentBundle: PaymentBundle by lazy { arguments?.getParcelable<PaymentBundle>("ARG_PAYMENT_BUNDLE") as PaymentBundle }
    // With no list in the arguments this is empty, so the ticket count sums to 0 and the tickets
    // views stay hidden.
    private val drawTickets: ArrayList<DrawTicket> by lazy { arguments?.getParcelableArrayList("ARG_DRAW_TICKETS") ?: arrayListOf<DrawTicket>() }
    // The default of true applies only when arguments is null; a bundle that lacks the key makes
    // getBoolean return false.
    private val isAwardingTokens: Boolean by lazy { arguments?.getBoolean("ARG_IS_AWARDING_TOKENS") ?: true }

    // This cast holds because createViewModel below always builds a PaymentSuccessViewModel.
    private val paymentSuccessViewModel: PaymentSuccessViewModel by lazy { viewModel as PaymentSuccessViewModel }

    companion object {
        /**
         * The new instance has no arguments, so the caller must set the bundle keys read above
         * before the view is created.
         */
        @JvmStatic
        fun create() = PaymentSuccessFragment()
    }

    override fun getLayoutResId() = R.layout.fragment_payment_success

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setEntriesDetails()

        itvPaymentSuccessStatus.text = getString(R.string.text_amount_paid, paymentBundle.cost.asBritishPounds(2))
        itvPaymentSuccessImage.visible()
        itvPaymentSuccessImage.animateInSuccess()

        // For example, 5 tokens while awarding and tickets counted [2, 1] (sum 3) show both
        // badges, the plus icon and the thanks text; with 0 tokens and a sum of 0, all four are
        // hidden.
        val shouldShowBonusTokens = isAwardingTokens && paymentBundle.tokens > 0
        val shouldShowDrawTickets = drawTickets.sumBy { it.ticketsCount } > 0
        itvPaymentSuccessBonusTokens.visibleIf(shouldShowBonusTokens)
        itvPaymentSuccessTickets.visibleIf(shouldShowDrawTickets)
        itvPaymentSuccessPlusIcon.visibleIf(shouldShowBonusTokens and shouldShowDrawTickets)
        itvPaymentSuccessThanksInfo.visibleIf(shouldShowBonusTokens or shouldShowDrawTickets)

        itvPaymentSuccessBonusTokens.onClick {
            ItvTokensSheet.create().show(requireActivity().supportFragmentManager, "WhatAreTokens")
            ItvAnalytics.logWhatAreTokensDisplayed()
        }

        itvPaymentSuccessTickets.onClick {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(paymentSuccessViewModel.getTicketsInfoWebUrl())
                startActivity(this)
            }
        }

        // The reply arrives later on viewStateStream and is handled by render.
        paymentSuccessViewModel.fetchSuccessDetails(competition.id)
    }

    @SuppressLint("SetTextI18n")
    private fun setEntriesDetails() {
        itvPaymentSuccessEntriesDetails.fadeIn()
        // Only the first ticket's publish date is shown, even when there are several tickets.
        itvPaymentSuccessTicketsDrawDate.text = getString(R.string.text_draw_date_info, drawTickets.firstOrNull()?.publishDate)
        itvPaymentSuccessTokensBadgeText.text = "+${paymentBundle.tokens}"
        itvPaymentSuccessTicketsBadgeText.text = "+${drawTickets.sumBy { it.ticketsCount }}"
        // The plural is chosen by totalEntries, and the same number is also passed as the format
        // argument.
        itvPaymentSuccessEntriesInfo.text = SpannableStringBuilder(
            resources.getQuantityString(
                R.plurals.text_total_entries_info,
                paymentBundle.totalEntries,
                paymentBundle.totalEntries
            )
        ).apply {
            // Highlight the text between "put" and "into"
            val start = indexOf("put") + 3
            // The span runs from just after "put" up to "into", so for "put 3 entries into" it
            // covers " 3 entries ". The text must contain both words, with "put" first.
            val end = indexOf("into")
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.itv_main_color)),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    }

    // Each null field leaves its view unchanged, so a partial state only updates what it carries.
    private fun render(state: EntrySuccessFragment.ViewState) {
        // The token count is converted with toInt before it reaches setUserTokens.
        state.userTokens?.let { setUserTokens(it.toInt()) }
        state.spentAmount?.let { setUserSpentAmount(it) }
        state.otherCompetitions?.let { setOtherCompetitions(it) }
        state.otherCompetitionsTitle?.let { itvPaymentSuccessOtherCompetitions.bindTitle(it) }
        state.congratulationsText?.let {
            // A blank message falls back to the default winners text; any other message goes
            // through escapeHtml first.
            val congratulationsText = if (it.isBlank()) getString(R.string.text_winners_info) else it.escapeHtml()
            itvPaymentSuccessWinnersInfo.text = congratulationsText
        }
    }

    private fun setOtherCompetitions(competitions: List<Competition>) {
        itvPaymentSuccessOtherCompetitions.bindCompetitions(competitions)
        itvPaymentSuccessOtherCompetitions.onItemClickListener = { competition, view -> onOtherCompetitionClicked(competition, view) }
        itvPaymentSuccessOtherCompetitions.fadeIn(500)
        // Client flavour check; this build is "tm"
        if ("tm" == "bgt") {
            itvPaymentSuccessOtherCompetitionsSpace.gone()
            itvPaymentSuccessFlashBar.fadeIn(500)
        } else {
            itvPaymentSuccessOrDivider.fadeIn(500)
        }
    }

    private fun setUserSpentAmount(spentAmount: SpentAmount) {
        // The popup appears only when the flag is set and the message has text; otherwise the view
        // keeps its current visibility.
        if (spentAmount.showPopup && !spentAmount.message.isNullOrBlank()) {
            itvPaymentSuccessSpentAmount.visible()
            itvPaymentSuccessSpentAmount.text = spentAmount.message?.escapeHtml()
        }
    }

    // Any positive balance turns the button into a link to the bonus-token page. A balance of zero
    // or less makes it close the host, which must be an EntryActivity for the cast to succeed.
    private fun setUserTokens(userTokens: Int) {
        itvPaymentSuccessTokensBadgeText.fadeIn(500)
        itvPaymentSuccessDoneButton.fadeIn(500)
        if (userTokens > 0) {
            itvPaymentSuccessDoneButton.setHeaderText(getString(R.string.text_use_my_tokens))
            itvPaymentSuccessDoneButton.onClick {
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(paymentSuccessViewModel.getBonusTokensWebUrl())
                    startActivity(this)
                }
                ItvAnalytics.logMyTokensDisplayed()
            }
        } else {
            itvPaymentSuccessDoneButton.setHeaderText(getString(R.string.text_take_me_back))
            itvPaymentSuccessDoneButton.onClick { (requireActivity() as EntryActivity).finishDefaultTransition() }
        }
    }

    override fun createViewModel(factory: ViewModelFactory) = ViewModelProviders.of(this, factory).get(PaymentSuccessViewModel::class.java)
            .apply {
                // The observer is tied to the view lifecycle, so it stops when the view is
                // destroyed. The !! means every emitted state must be non-null.
                viewStateStream.observe(viewLifecycleOwner, Observer { render(it!!) })
            }
}
