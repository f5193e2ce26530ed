/*
 * Shows a processing screen while ProcessingService handles a payment, then moves to a success or
 * failure page. onViewCreated registers a local broadcast receiver, starts the progress animation,
 * blocks navigation and starts the service with the competition, transaction, amount and method
 * extras. Received intents are passed to the view model, and each view state it emits is rendered
 * by setViewState. The receiver is registered in onViewCreated and unregistered in onDestroyView,
 * so it follows the view's lifetime.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.processing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.DrawTicket
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvProcessingProgress
import com.landetix.itvandroidsdk.ui.utilities.PaymentFailurePage
import com.landetix.itvandroidsdk.ui.utilities.PaymentSuccessPage
import com.landetix.itvandroidsdk.utilities.extensions.notificationManager

import kotlin.jvm.JvmStatic

class ProcessingFragment : BaseItvFragment<ProcessingViewModel>() {

    companion object {
        const val ARG_PAYMENT_ID = "ARG_PAYMENT_ID"
        const val ARG_PAYMENT_METHOD = "ARG_PAYMENT_METHOD"

        @JvmStatic fun create() = ProcessingFragment()
    }

    /**
     * errorReferenceId is read only for ERROR and drawTickets only for SUCCESS; the defaults cover
     * states that do not carry them.
     */
    data class ViewState(val status: Status,
                         val errorReferenceId: String = "-",
                         val drawTickets: List<DrawTicket> = emptyList()) {
        enum class Status { SUCCESS, TOO_LONG, ERROR }
    }

    private val paymentId by lazy { arguments?.getString(ARG_PAYMENT_ID) }
    /**
     * Casting to the non-null PaymentBundle type means a missing bundle throws on first access,
     * which happens in onViewCreated when the service intent is built.
     */
    private val paymentBundle by lazy { arguments?.getParcelable<PaymentBundle>("ARG_PAYMENT_BUNDLE") as PaymentBundle }
    private val paymentMethod by lazy { arguments?.getString(ARG_PAYMENT_METHOD) ?: "" }
    /**
     * Falls back to true only when there are no arguments at all; if arguments exist without the
     * key, getBoolean returns false.
     */
    private val isAwardingTokens by lazy { arguments?.getBoolean("ARG_IS_AWARDING_TOKENS") ?: true }

    override fun getLayoutResId(): Int = R.layout.fragment_processing

    private val broadcastReceiver = object : BroadcastReceiver() {
        // Every matching broadcast is handed to the view model unchanged; the fragment reacts only
        // through the view state stream.
        override fun onReceive(context: Context, intent: Intent) = viewModel.onProcessingActionReceived(intent)
    }

    override fun onDestroyView() {
        // This pairs with the registration in onViewCreated, so a recreated view registers again
        // without leaving a receiver tied to the old one.
        disableBroadcastReceiver()
        super.onDestroyView()
    }

    private fun disableBroadcastReceiver() = LocalBroadcastManager.getInstance(requireContext().applicationContext).unregisterReceiver(broadcastReceiver)

    private fun enableBroadcastReceiver() {
        // Only these four actions reach the receiver; any other local broadcast is ignored.
        val filter = IntentFilter().apply {
            addAction("ACTION_SUCCESS")
            addAction("ACTION_FAIL")
            addAction("ACTION_ERROR")
            addAction("ACTION_TOO_LONG")
        }
        LocalBroadcastManager.getInstance(requireContext().applicationContext).registerReceiver(broadcastReceiver, filter)
    }

    override fun createViewModel(factory: ViewModelFactory): ProcessingViewModel {
        // Observing through viewLifecycleOwner ties delivery to the view's lifetime, so this only
        // works once the view exists.
        return ViewModelProviders.of(this, factory).get(ProcessingViewModel::class.java).also { vm ->
            vm.viewStateStream.observe(viewLifecycleOwner, Observer {
                setViewState(it!!)
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableBroadcastReceiver()

        this.view!!.findViewById<ItvProcessingProgress>(R.id.itvProcessingProgress).startAnimation()
        this.view!!.findViewById<ItvProcessingProgress>(R.id.itvProcessingProgress).runEnterTransition(250)
        // Navigation stays blocked while the payment is processed; setViewState releases it.
        blockNavigation(true)

        val activity = requireActivity()
        val serviceIntent = Intent(requireContext().applicationContext, ProcessingService::class.java).apply {
            putExtra("EXTRA_COMPETITION_ID", competition.id)
            putExtra("EXTRA_TRANSACTION_ID", paymentId)
            putExtra("EXTRA_PAYMENT_AMOUNT", paymentBundle.cost)
            putExtra("EXTRA_PAYMENT_METHOD", paymentMethod)
        }

        // From Android O on, background start limits make startForegroundService necessary, and
        // the started service must then call startForeground promptly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            activity.startForegroundService(serviceIntent)
        } else {
            activity.startService(serviceIntent)
        }
    }

    private fun setViewState(viewState: ProcessingFragment.ViewState) {
        // The notification is cancelled only while the fragment is visible.
        if (isVisible) notificationManager().cancel(3742)
        // Navigation is released for every state; TOO_LONG blocks it again because processing
        // continues and the user stays on this screen.
        blockNavigation(false)
        return when (viewState.status) {
            ViewState.Status.SUCCESS -> changePage(PaymentSuccessPage(
                    competitionId = competition.id,
                    bundle = paymentBundle,
                    isAwardingTokens = isAwardingTokens,
                    tickets = viewState.drawTickets))
            ViewState.Status.ERROR -> changePage(PaymentFailurePage(viewState.errorReferenceId))
            // Instead of changing page, the text is swapped to ask for patience while the same
            // receiver keeps waiting for a final result.
            ViewState.Status.TOO_LONG -> {
                blockNavigation(true)
                this.view!!.findViewById<TextView>(R.id.itvProcessingText)
                        .setText(R.string.text_be_patient_too_long)
            }
            else -> {}
        }
    }
}
