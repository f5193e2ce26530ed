/*
 * Describes a payment-processing page that builds a ProcessingFragment and passes the payment
 * details through its arguments Bundle, under fixed string keys that the fragment must read back
 * by the same names.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.ui.entry.paid.processing.ProcessingFragment

internal data class ProcessingPage(
    val competitionId: Long,
    val paymentId: String,
    val paymentMethod: PaymentMethod,
    val bundle: PaymentBundle,
    val isAwardingTokens: Boolean
) : Page() {

    override val title: Int get() = R.string.text_processing_payment

    override fun createFragment(): ProcessingFragment = ProcessingFragment.create().apply {
        arguments = createBundle()
    }

    private fun createBundle() = Bundle().apply {
        // Throws IllegalStateException inside createFragment before any arguments are set, so a
        // blank or whitespace-only payment ID never reaches the fragment.
        check(!paymentId.isBlank()) { "Braintree payment ID must be provided." }
        putBoolean("ARG_IS_AWARDING_TOKENS", isAwardingTokens)
        putString("ARG_PAYMENT_ID", paymentId)
        // Stores only the method's key string, not the enum itself.
        putString("ARG_PAYMENT_METHOD", paymentMethod.key)
        putParcelable("ARG_PAYMENT_BUNDLE", bundle)
    }
}
