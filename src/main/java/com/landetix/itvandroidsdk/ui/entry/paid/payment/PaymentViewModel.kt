/*
 * Runs a paid competition entry screen: it loads the competition, user, payment and ticket data,
 * decides which payment methods can be offered for the chosen bundle, and submits the paid entry.
 * loadCompetitionDetails has to complete first, because it fills the lateinit fields that every
 * other method reads. checkEntriesLimit and signOutPayPalCustomer publish per-method states, and
 * createPaymentRequest sends the entry and moves on to the processing page. Results leave through
 * the LiveData streams here plus the base class's errorStream and navigationStream, and any
 * unauthorized error signs the user out.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.payment

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import com.landetix.itvandroidsdk.ItvConfig
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.DeviceData
import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.data.model.PayPalCustomer
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.data.model.PaymentDetails
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.PaymentMethodState
import com.landetix.itvandroidsdk.data.model.UserDetails
import com.landetix.itvandroidsdk.data.model.UserTickets
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.data.model.error.PaymentError
import com.landetix.itvandroidsdk.data.model.request.entry.PaidEntryRequest
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel
import com.landetix.itvandroidsdk.ui.entry.optin.OptInInteractor
import com.landetix.itvandroidsdk.ui.utilities.OptInPage
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import com.landetix.itvandroidsdk.ui.utilities.PhonePage
import com.landetix.itvandroidsdk.ui.utilities.ProcessingPage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * The UI writes the public var fields and then calls checkEntriesLimit, which reads them to
 * republish the method states.
 */
class PaymentViewModel(
    private val itvCloud: ItvCloud,
    private val userRepository: UserRepository,
    private val configRepository: ConfigRepository,
    private val optInInteractor: OptInInteractor,
    dispatcher: CoroutineDispatcher
) : BaseViewModel(dispatcher) {

    val paymentStatusStream by lazy { MutableLiveData<PaymentState>() }
    val paymentMethodsStream by lazy { MutableLiveData<Map<PaymentMethod, PaymentMethodState>>() }
    val payPalCustomerStream by lazy { MutableLiveData<PayPalCustomer>() }

    /**
     * Both values are read from the repository once, on first use, so later changes in
     * userRepository are not seen by this view model.
     */
    private val authToken by lazy { userRepository.token }
    private val phoneNumber by lazy { userRepository.phone }

    /**
     * Set only by loadCompetitionDetails; reading any of these four before it succeeds throws
     * UninitializedPropertyAccessException.
     */
    @VisibleForTesting lateinit var details: CompetitionDetails
    @VisibleForTesting lateinit var userTickets: UserTickets
    @VisibleForTesting lateinit var userDetails: UserDetails
    @VisibleForTesting lateinit var paymentDetails: PaymentDetails

    var selectedPayment: PaymentMethod? = null
    var payPalCustomer: PayPalCustomer = PayPalCustomer.UNKNOWN
    var selectedBundle: PaymentBundle? = null
    var isGooglePayDeviceAvailable: Boolean = false
    var isTermsConditionsAgreed: Boolean = false

    /**
     * Every error reaches errorStream; an unauthorized one also clears the session and sends the
     * user back to the phone page.
     */
    private fun emitError(error: Error) {
        errorStream.value = error

        if (error.isUnauthorized) {
            userRepository.setSignedOut()
            navigationStream.value = PhonePage(PageHost.Direction.BACKWARD)
        }
    }

    /**
     * Re-emits the unchanged payPalCustomer so the UI shows the still signed-in account, then
     * recomputes the method states that signOutPayPalCustomer had disabled.
     */
    private fun emitPayPalSignoutError() {
        emitError(CloudError.GENERIC)
        payPalCustomerStream.value = payPalCustomer

        checkEntriesLimit()
    }

    /**
     * True when at least one bundle still costs something after entry credits are applied; an
     * empty bundle list gives false.
     */
    private fun isAnyDiscountedNotFree() = details.bundles.any {
        val discountedCost = it.getDiscountedCost(userDetails.entryCredits)
        return@any discountedCost != 0L
    }

    /**
     * Tickets already held plus the bundle's paid count must not exceed capping: 3 held, paid 2,
     * capping 5 gives 5 <= 5, true; capping 4 gives false. With no bundle selected the result is
     * false.
     */
    private fun isCappingAvailable() = selectedBundle?.let {
        val totalAfterPurchase = userTickets.countTickets() + it.paid
        return@let totalAfterPurchase <= userTickets.capping
    } ?: false

    /**
     * Entry credit needs no CMS switch; any method other than the three listed throws instead of
     * returning false.
     */
    private fun isCmsAvailable(method: PaymentMethod) = when (method) {
        PaymentMethod.PAYPAL -> details.paymentPaypal
        PaymentMethod.GOOGLE_PAY -> details.paymentGoogle
        PaymentMethod.ENTRY_CREDIT -> true
        else -> throw IllegalStateException("Other payment methods should not be available here.")
    }

    /**
     * Publishes everything at once, so it must run only after all four lateinit fields are
     * assigned.
     */
    private fun onAllDetailsLoaded() {
        paymentStatusStream.value = Initialized(
            userDetails,
            paymentDetails,
            details,
            userTickets,
            configRepository.isAwardingTokens
        )

        // A null or blank email leaves payPalCustomer at its previous value, UNKNOWN on a first
        // load.
        paymentDetails.paypalEmail?.let { email ->
            if (email.isNotBlank()) {
                payPalCustomer = PayPalCustomer(paymentDetails.paypalEmail.orEmpty())
                payPalCustomerStream.value = payPalCustomer
            }
        }
    }

    /**
     * Each method state's first flag combines terms agreement, CMS switch, capping and cost.
     * Google Pay and PayPal require a non-free bundle, while entry credit requires a free one, so
     * entry credit is never enabled together with either of the others.
     */
    fun checkEntriesLimit() {
        val hasEntryCredits = userDetails.hasEntryCredits()
        val isAnyDiscountedNotFree = isAnyDiscountedNotFree()
        
        selectedBundle?.let {
            val isCmsGPay = isCmsAvailable(PaymentMethod.GOOGLE_PAY)
            val isCmsPayPal = isCmsAvailable(PaymentMethod.PAYPAL)
            val isCappingAvailable = isCappingAvailable()
            // Free means the bundle's discounted cost at the user's current entry credits is
            // exactly zero.
            val isFree = (selectedBundle?.getDiscountedCost(userDetails.entryCredits) == 0L)
            
            paymentMethodsStream.value = mapOf(
                PaymentMethod.GOOGLE_PAY to PaymentMethodState(
                    isTermsConditionsAgreed
                        && isCmsGPay
                        && isCappingAvailable
                        && isGooglePayDeviceAvailable
                        && !isFree,
                    isCmsGPay && isGooglePayDeviceAvailable,
                    isCappingAvailable,
                    ItvConfig.googlePayEnabled && isAnyDiscountedNotFree
                ),
                PaymentMethod.PAYPAL to PaymentMethodState(
                    isTermsConditionsAgreed
                        && isCmsPayPal
                        && isCappingAvailable
                        && !isFree,
                    isCmsPayPal,
                    isCappingAvailable,
                    isAnyDiscountedNotFree
                ),
                PaymentMethod.ENTRY_CREDIT to PaymentMethodState(
                    isTermsConditionsAgreed
                        && isCappingAvailable
                        && isFree,
                    true,
                    isCappingAvailable,
                    hasEntryCredits
                )
            )

            // Skips the no-bundle fallback below.
            return@checkEntriesLimit
        }

        // Without a selected bundle nothing can be chosen, so every first flag is false. The last
        // flag of Google Pay and PayPal here also requires entry credits, unlike in the bundle
        // branch.
        paymentMethodsStream.value = mapOf(
            PaymentMethod.GOOGLE_PAY to PaymentMethodState(
                false,
                true,
                true,
                ItvConfig.googlePayEnabled && hasEntryCredits && isAnyDiscountedNotFree
            ),
            PaymentMethod.PAYPAL to PaymentMethodState(
                false,
                true,
                true,
                hasEntryCredits && isAnyDiscountedNotFree
            ),
            PaymentMethod.ENTRY_CREDIT to PaymentMethodState(
                false,
                true,
                true,
                hasEntryCredits
            )
        )
    }

    /**
     * selectedBundle and selectedPayment must be set before this call, because the !! uses throw
     * on null.
     */
    fun createPaymentRequest(
        nonce: String,
        competitionId: Long,
        competitionIdb: String,
        deviceData: DeviceData,
        deviceId: String,
        form: List<FormFieldPost<*>>,
        formQuestionAnswer: String? = null,
        sponsorsIds: List<Long>,
        sponsorForm: List<SponsorFormFieldModel>
    ) {
        // The cost sent is the discounted cost worked out from the entry credits held at this
        // moment.
        launch({
            val request = PaidEntryRequest(
                competitionId,
                competitionIdb,
                selectedBundle!!.id,
                selectedBundle!!.getDiscountedCost(userDetails.entryCredits),
                selectedPayment!!,
                phoneNumber,
                braintreeDeviceData = deviceData,
                deviceId = deviceId,
                formBuilder = form,
                formQuestionAnswer = formQuestionAnswer,
                sponsorsIds = sponsorsIds,
                sponsorFormBuilder = sponsorForm
            )
            // A failure here, including a thrown !!, goes to the error handler and is mapped
            // through PaymentError.
            val status = itvCloud.paymentApi.createPaidEntry(request, nonce, authToken, selectedPayment!!)
            // The processing page receives the transaction id from the created entry together with
            // the bundle and method used.
            navigationStream.value = ProcessingPage(
                competitionId,
                status.transactionId,
                selectedPayment!!,
                selectedBundle!!,
                configRepository.isAwardingTokens
            )
        }, {
            emitError(PaymentError.fromThrowable(it))
        })

        // This sits outside the launched block, so it runs independently of the request's outcome,
        // but it still needs a non-null selectedBundle.
        ItvAnalytics.logPaymentBundleSelected(selectedBundle!!)
    }

    /**
     * Fetches the competition first, because the opt-in check needs it before any user data is
     * requested.
     */
    fun loadCompetitionDetails(competitionId: Long) {
        launch({
            val currentCompetition = itvCloud.competitionsApi.fetchActiveCompetitionById(competitionId)
            // When opt-in is needed the method stops early, leaving the lateinit fields unset;
            // nothing should read them until a later load succeeds.
            if (optInInteractor.shouldShowOptIn(currentCompetition)) {
                delay(250L)
                navigationStream.value = OptInPage(Competition.Type.PAID)
                return@launch
            }

            // The three user calls run concurrently; the first failure cancels the rest and lands
            // in the CloudError handler.
            val holder = fetchDetails(competitionId)
            userTickets = holder.tickets
            userDetails = holder.userDetails
            paymentDetails = holder.paymentDetails

            // Bundles go in ascending order of paid. Sponsors keep their order field sequence,
            // with only opted-in ones retained.
            val bundles = currentCompetition.bundles.sortedBy { it.paid }
            val sponsors = currentCompetition.sponsors.sortedBy {
                it.order
            }.filter {
                it.sponsorshipOptIn
            }
            details = currentCompetition.copy(
                bundles = bundles,
                sponsors = sponsors
            )
            onAllDetailsLoaded()
        }, {
            emitError(CloudError.fromThrowable(it))
        })
    }

    /**
     * Disables every method at once while the sign-out request is running. This reads details and
     * userDetails, so loading must already have succeeded.
     */
    fun signOutPayPalCustomer() {
        paymentMethodsStream.value = mapOf(
            PaymentMethod.GOOGLE_PAY to PaymentMethodState(
                false,
                true,
                true,
                ItvConfig.googlePayEnabled && isAnyDiscountedNotFree()
            ),
            PaymentMethod.PAYPAL to PaymentMethodState(
                false,
                true,
                true,
                isAnyDiscountedNotFree()
            ),
            PaymentMethod.ENTRY_CREDIT to PaymentMethodState(
                false,
                true,
                true,
                userDetails.hasEntryCredits()
            )
        )

        launch({
            val status = itvCloud
                .paymentApi
                .signOutPayPalCustomer(phoneNumber, authToken)

            // Only a successful sign-out clears the customer; the method states are then rebuilt
            // for the current bundle.
            if (status.isSuccess) {
                payPalCustomer = PayPalCustomer.UNKNOWN
                payPalCustomerStream.value = payPalCustomer

                checkEntriesLimit()
            } else {
                // A failed status and a thrown exception are handled the same way, keeping the
                // existing PayPal customer.
                emitPayPalSignoutError()
            }
        }, {
            emitPayPalSignoutError()
        })
    }

    /**
     * coroutineScope makes this suspend until all three requests finish, and the await order does
     * not change the result.
     */
    private suspend fun fetchDetails(competitionId: Long) = coroutineScope {
        val user = async { itvCloud.userApi.fetchUserDetails(authToken) }
        val payment = async { itvCloud.userApi.fetchPaymentDetails(authToken) }
        val tickets = async { itvCloud.userApi.fetchUserTickets(authToken, competitionId) }
        ResponseHolder(user.await(), tickets.await(), payment.await())
    }

    data class ResponseHolder(
        val userDetails: UserDetails,
        val tickets: UserTickets,
        val paymentDetails: PaymentDetails
    )
}
