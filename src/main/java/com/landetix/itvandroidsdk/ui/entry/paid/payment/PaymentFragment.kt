/*
 * Runs the paid entry screen for a competition: it asks the view model to load details, shows an
 * entry form or the bundle picker, and takes payment by Google Pay, PayPal or entry credits. The
 * view model pushes state through LiveData streams, and the Initialized state binds the bundles
 * and creates the Braintree fragment that every card or wallet flow needs. Tapping an enabled
 * payment button locks the inputs, starts the chosen flow, and ends in sendPaymentRequest, which
 * collects device data and hands everything to the view model. Braintree results return through
 * the listener callbacks, where a cancel or an error unlocks the screen.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.payment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.GooglePayment
import com.braintreepayments.api.PayPal
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.BraintreeResponseListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.GooglePaymentRequest
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.PaymentMethodNonce
import com.google.android.gms.wallet.TransactionInfo
import com.landetix.itvandroidsdk.ItvConfig
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.DeviceData
import com.landetix.itvandroidsdk.data.model.PayPalCustomer
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.PaymentMethodState
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvNoticeSheet
import com.landetix.itvandroidsdk.ui.common.ItvTokensSheet
import com.landetix.itvandroidsdk.ui.common.payment.ItvPaymentButton
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.getUniqueDeviceId
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.fadeOut
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import com.landetix.itvandroidsdk.utilities.extensions.visibleIfNotBlank

import kotlinx.android.synthetic.main.fragment_payment.*

class PaymentFragment : BaseItvFragment<PaymentViewModel>(), PaymentMethodNonceCreatedListener,
    BraintreeResponseListener<Boolean>, BraintreeCancelListener, BraintreeErrorListener {

    // Assigned only in initializeBraintree once the Initialized state arrives; the buy flows and
    // sendPaymentRequest read it without checking, so no payment can start before that state.
    private lateinit var braintreeFragment: BraintreeFragment

    override fun getLayoutResId(): Int = R.layout.fragment_payment

    override fun createViewModel(factory: ViewModelFactory): PaymentViewModel {
        // Each observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed;
        // the `!!` means a null emission on any stream throws.
        val viewModel =
            ViewModelProviders.of(this, factory).get(PaymentViewModel::class.java).apply {
                paymentStatusStream.observe(viewLifecycleOwner,
                    Observer { state -> onPaymentStateChange(state!!) })

                paymentMethodsStream.observe(viewLifecycleOwner,
                    Observer { methods -> setupPaymentMethods(methods!!) })

                payPalCustomerStream.observe(viewLifecycleOwner,
                    Observer { customer -> setupPayPalCustomer(customer!!) })

                navigationStream.observe(viewLifecycleOwner,
                    Observer { page -> changePage(page!!) })

                errorStream.observe(viewLifecycleOwner, Observer { error -> showError(error!!) })
            }

        return viewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        paymentTermsNotice.onClick {
            ItvNoticeSheet.createTermsConditions(competition.id).show(
                requireActivity().supportFragmentManager,
                "TermsConditions"
            )
        }

        // Selecting a bundle and ticking the terms box both feed the view model and then re-run
        // checkEntriesLimit, so it sees the latest pair of choices.
        itvPaymentBundles.onBundleSelectedListener = { selectedBundle ->
            viewModel.selectedBundle = selectedBundle
            viewModel.checkEntriesLimit()
        }

        itvPaymentTermsCheckbox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.isTermsConditionsAgreed = isChecked
            viewModel.checkEntriesLimit()
        }

        itvPaymentWhatAreTokens.onClick {
            ItvTokensSheet.create().show(requireActivity().supportFragmentManager, "WhatAreTokens")
            ItvAnalytics.logWhatAreTokensDisplayed()
        }

        // Only starts the load; the result comes back through paymentStatusStream into
        // onPaymentStateChange.
        viewModel.loadCompetitionDetails(competition.id)
    }

    override fun onDestroyView() {
        // The property is lateinit and is set only after loading succeeds, so leaving the screen
        // before then would throw on access without this check.
        if (this::braintreeFragment.isInitialized) {
            braintreeFragment.removeListener(this)
        }

        super.onDestroyView()
    }

    private fun onPaymentStateChange(state: PaymentState) {
        // Only Initialized is handled here; any other state changes nothing on screen.
        when (state) {
            is Initialized -> {
                setBundles(
                    state.competitionDetails.bundles,
                    state.isAwardingTokens,
                    state.userDetails.entryCredits
                )

                initializeBraintree(state.paymentDetails.braintreeToken)

                // With a form or question, the bundles stay hidden until the form button in
                // showForm validates.
                if (state.competitionDetails.hasFormOrQuestion()) {
                    showForm(state.competitionDetails)
                } else {
                    showBundles(state.competitionDetails.tcOverview.escapeHtml(true))
                }

                itvPaymentProgress.fadeOut()
            }
        }
    }

    // Called when a Braintree flow is dismissed; unlocks inputs, and the blank status brings back
    // the tokens link.
    override fun onCancel(requestCode: Int) {
        enableUserInput(true)
        showStatus("")
    }

    // Braintree failures are wrapped as a generic CloudError carrying the exception's message,
    // then reset the screen through showError.
    override fun onError(error: Exception) {
        showError(CloudError.GENERIC.copy(message = error.localizedMessage))
    }

    // The nonce arrives from the Google Pay or PayPal flows started in buyWithGoogle or
    // buyWithPaypal.
    override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce) {
        sendPaymentRequest(paymentMethodNonce.nonce)
    }

    private fun setBundles(
        bundles: List<PaymentBundle>,
        isAwardingTokens: Boolean,
        entryCredits: Int
    ) {
        itvPaymentBundles.bind(bundles, isAwardingTokens, entryCredits)
    }

    private fun showBundles(tcOverview: String) {
        itvPaymentTcOverview.visibleIfNotBlank(tcOverview)
        itvPaymentBundlesLayout.fadeIn()
    }

    private fun showForm(details: CompetitionDetails) {
        itvPaymentFormTitle.visibleIfNotBlank(details.leadText.escapeHtml())

        itvPaymentForm.bind(details.formBuilder) {
            ItvNoticeSheet.createTermsConditions(competition.id)
                .show(requireActivity().supportFragmentManager, "TermsConditions")
        }

        // The question form is shown, and later validated, only when questionStatus is true;
        // otherwise its answer counts as valid.
        itvPaymentQuestionForm.visibleIf(details.formQuestion.questionStatus)
        itvPaymentQuestionForm.bind(details.formQuestion)

        itvPaymentFormButton.onClick {
            // Both validate calls run before the check, so the fields and the question are each
            // validated even when the first fails.
            val areFieldsValid = itvPaymentForm.validate()
            val isAnswerValid =
                if (details.formQuestion.questionStatus) itvPaymentQuestionForm.validate() else true

            if (areFieldsValid && isAnswerValid) {
                itvPaymentFormLayout.fadeOut()
                showBundles(details.tcOverview.escapeHtml(true))
            }
        }

        itvPaymentSponsorsFormLayout.visibleIf(details.sponsors.isNotEmpty())
        itvPaymentSponsorsFormLayout.bind(details.sponsors)

        itvPaymentFormLayout.fadeIn()
    }


    // Status text and the tokens link are never shown together: showStatus("") hides the status
    // and shows the link, while "Please wait" does the reverse.
    private fun showStatus(status: String) {
        itvPaymentStatus.visibleIfNotBlank(status)
        itvPaymentWhatAreTokens.visibleIf(status.isBlank())
    }

    // Called with false while a payment runs and with true after a cancel or error; the PayPal
    // customer row reappears only when enabling and a customer is known.
    private fun enableUserInput(enable: Boolean) {
        itvPaymentMethodGoogle.isClickable = enable
        itvPaymentMethodPaypal.isClickable = enable
        itvPaymentMethodEc.isClickable = enable
        itvPaymentBundles.isClickable = enable
        itvPaymentTermsCheckbox.isClickable = enable
        itvPaymentWhatAreTokens.isClickable = enable

        itvPaymentPayPalCustomer.visibleIf(enable && viewModel.payPalCustomer != PayPalCustomer.UNKNOWN)

        itvPaymentSponsorsFormLayout.isEnabled = enable

        (requireActivity() as EntryActivity).blockNavigation(!enable)
    }

    private fun setupPaymentMethods(methods: Map<PaymentMethod, PaymentMethodState>) {
        // Enabled and CMS-available methods start a purchase. A disabled but CMS-available button
        // shakes the terms row if the box is unchecked, otherwise the bundles if none is selected.
        // With both missing, only the terms row shakes.
        val payButtonOnClickListener = { method: PaymentMethod, methodState: PaymentMethodState ->
            when {
                methodState.isEnabled && methodState.isCmsAvailable -> buyWith(method)
                !methodState.isEnabled && methodState.isCmsAvailable && !itvPaymentTermsCheckbox.isChecked -> itvPaymentTermsLayout.shake()
                !methodState.isEnabled && methodState.isCmsAvailable && viewModel.selectedBundle == null -> itvPaymentBundles.shake()
                else -> {
                }
            }
        }

        methods.forEach { (method, methodState) ->
            val methodButton = itvPaymentBundlesLayout.findViewWithTag<ItvPaymentButton>(method.key)

            methodButton.visibleIf(methodState.isVisible)

            methodButton.isEnabled = methodState.isEnabled

            methodButton.setCmsAvailable(methodState.isCmsAvailable)

            // Entry availability is passed to the button only when the method is CMS-available.
            if (methodState.isCmsAvailable) {
                methodButton.setEntriesAvailable(methodState.isEntriesAvailable)
            }

            // The listener captures the methodState from this emission; a later emission replaces
            // it with the newer state.
            methodButton.onClick {
                payButtonOnClickListener(method, methodState)
            }
        }
    }

    private fun setupPayPalCustomer(customer: PayPalCustomer) {
        showStatus("")
        itvPaymentPayPalCustomer.visibleIf(customer != PayPalCustomer.UNKNOWN)

        itvPayPalCustomerMail.text = customer.customerEmail

        // Signing out hides the customer row and shows "Please wait"; the next
        // payPalCustomerStream emission calls this method again, which clears the status.
        itvPayPalCustomerNotYou.onClick {
            viewModel.signOutPayPalCustomer()
            itvPaymentPayPalCustomer.gone()
            showStatus(getString(R.string.text_please_wait))
        }
    }

    // Answer to GooglePayment.isReadyToPay, which is only requested when
    // ItvConfig.googlePayEnabled is set.
    override fun onResponse(isGoogleReady: Boolean) {
        viewModel.isGooglePayDeviceAvailable = isGoogleReady
    }

    private fun buyWith(method: PaymentMethod) {
        // A failed sponsors check returns before inputs are locked, so the screen stays usable; a
        // method other than the three handled throws IllegalStateException.
        if (!itvPaymentSponsorsFormLayout.validate()) {
            return
        }
        enableUserInput(false)
        showStatus(getString(R.string.text_please_wait))

        when (method) {
            PaymentMethod.GOOGLE_PAY -> buyWithGoogle()
            PaymentMethod.PAYPAL -> buyWithPaypal()
            PaymentMethod.ENTRY_CREDIT -> buyWithEntryCredit()
            else -> throw IllegalStateException("Invalid payment method!")
        }
    }

    private fun buyWithGoogle() {
        viewModel.selectedPayment = PaymentMethod.GOOGLE_PAY
        // Analytics gets the bundle's plain cost, while the charged total is the discounted cost
        // after entry credits, divided by 100 for the price string: 250 becomes "2.5".
        val cost = viewModel.selectedBundle!!.cost
        val request = GooglePaymentRequest()
            .transactionInfo(
                TransactionInfo.newBuilder()
                    .setTotalPrice("${viewModel.selectedBundle!!.getDiscountedCost(viewModel.userDetails.entryCredits) / 100.0f}")
                    // final total price status
                    .setTotalPriceStatus(3)
                    .setCurrencyCode("GBP")
                    .build()
            )

        // The outcome comes back through onPaymentMethodNonceCreated, onCancel or onError.
        GooglePayment.requestPayment(braintreeFragment, request)
        ItvAnalytics.logPaymentInitiated(PaymentMethod.GOOGLE_PAY, cost)

    }

    private fun buyWithPaypal() {
        viewModel.selectedPayment = PaymentMethod.PAYPAL
        val cost = viewModel.selectedBundle!!.cost

        // With a known PayPal customer no Braintree sheet is shown and the request goes out with
        // an empty nonce; otherwise a billing agreement flow returns a nonce later.
        if (viewModel.payPalCustomer != PayPalCustomer.UNKNOWN) {
            sendPaymentRequest()
            ItvAnalytics.logPaymentInitiated(PaymentMethod.PAYPAL, cost)
        } else {
            val request = PayPalRequest()
                .currencyCode("GBP")
                .intent(PayPalRequest.INTENT_AUTHORIZE)

            PayPal.requestBillingAgreement(braintreeFragment, request)
            ItvAnalytics.logPaymentInitiated(PaymentMethod.PAYPAL, cost)
        }

    }

    private fun buyWithEntryCredit() {
        viewModel.selectedPayment = PaymentMethod.ENTRY_CREDIT
        // Unlike the Google Pay and PayPal paths, the analytics here log the discounted cost.
        val cost = viewModel.selectedBundle!!.getDiscountedCost(viewModel.userDetails.entryCredits)
        sendPaymentRequest()
        ItvAnalytics.logPaymentInitiated(PaymentMethod.ENTRY_CREDIT, cost)
    }

    private fun initializeBraintree(token: String) {
        // A fresh Braintree fragment is built from the server token on each Initialized state, and
        // this fragment registers for its nonce, cancel, error and readiness callbacks.
        braintreeFragment = BraintreeFragment.newInstance(requireActivity(), token)
        braintreeFragment.addListener(this)
        if (ItvConfig.googlePayEnabled) {
            GooglePayment.isReadyToPay(braintreeFragment, this)
        }
    }

    // An empty nonce is passed for entry credits and for a known PayPal customer. Device data is
    // collected asynchronously, and only inside its callback is the request built from the nonce,
    // competition ids, parsed device data, device id, form JSON, answer text and sponsor
    // selections.
    private fun sendPaymentRequest(paymentNonce: String = "") {
        DataCollector.collectDeviceData(
            braintreeFragment,
            object : BraintreeResponseListener<String> {
                override fun onResponse(deviceDataJson: String) {
                    viewModel.createPaymentRequest(paymentNonce,
                        competition.id,
                        competition.idb,
                        DeviceData.fromJson(deviceDataJson),
                        requireContext().getUniqueDeviceId(),
                        itvPaymentForm.getAsJson(),
                        itvPaymentQuestionForm.getAnswerText(),
                        itvPaymentSponsorsFormLayout.getCheckedSponsorsIds(),
                        itvPaymentSponsorsFormLayout.getActiveModels())
                }
            })
    }

    // Shared reset after any failure: snackbar with the message, status cleared and inputs
    // unlocked, including navigation.
    private fun showError(error: Error) {
        fragmentPaymentRoot.showErrorSnackbar(error.messageText)
        showStatus("")
        enableUserInput(true)
    }

    companion object {
        @JvmStatic
        fun create(): PaymentFragment = PaymentFragment()
    }
}
