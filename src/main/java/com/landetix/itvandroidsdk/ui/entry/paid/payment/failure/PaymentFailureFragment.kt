/*
 * Shows the payment failure screen: it reveals and animates an error image, puts the error
 * reference from the fragment arguments into the message, and wires two buttons. The done button
 * closes the host activity. The FAQ button opens the help page of the configured website and then
 * logs that the FAQ was shown.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.payment.failure

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.NoopViewModel
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvAnimatedImage
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.visible

class PaymentFailureFragment : BaseItvFragment<NoopViewModel>() {

  override fun getLayoutResId() = R.layout.fragment_payment_failure

  /**
   * Needs an attached context, and it is first read only inside the FAQ click handler, after the
   * view exists.
   */
  private val configRepository: ConfigRepository by lazy { RepositoryProvider.getConfigRepository(requireContext()) }
  /**
   * Null when there are no arguments or no entry under this key, and that null is passed straight
   * into the message format.
   */
  private val errorReferenceId by lazy { arguments?.getString(ARG_ERROR_REFERENCE) }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<ItvAnimatedImage>(R.id.itvPaymentErrorImage).apply {
      visible()
      animateInError(100)
    }

    requireView().findViewById<TextView>(R.id.itvPaymentErrorMessage).apply {
      text = getString(R.string.text_payment_error, errorReferenceId)
    }

    // Assumes the host is an EntryActivity; under any other host this cast throws on click.
    requireView().findViewById<ItvButton>(R.id.itvPaymentErrorDoneButton).onClick {
      (requireActivity() as EntryActivity).finishDefaultTransition()
    }

    requireView().findViewById<TextView>(R.id.itvPaymentErrorFaqButton).onClick {
      startActivity(Intent(Intent.ACTION_VIEW).apply {
        // No separator is added between the configured address and the page name.
        data = Uri.parse(configRepository.websiteUrl + "help.html")
      })

      ItvAnalytics.logFaqDisplayed()
    }
  }

  override fun createViewModel(factory: ViewModelFactory) = NoopViewModel()

  companion object {

    const val ARG_ERROR_REFERENCE = "ARG_ERROR_REFERENCE"

    @JvmStatic
    fun create() = PaymentFailureFragment()
  }
}
