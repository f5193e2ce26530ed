/*
 * Describes the payment-failed screen: its fragment gets the error reference as a string argument,
 * and the direction is fixed to NONE, so callers cannot choose a transition for it.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.paid.payment.failure.PaymentFailureFragment

/**
 * referenceId is part of data-class equality, so failures with different references count as
 * different pages.
 */
data class PaymentFailurePage(val referenceId: String) : Page() {
    private fun createBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("ARG_ERROR_REFERENCE", referenceId)
        return bundle
    }

    override val title: Int get() = R.string.text_payment_failed

    override val direction: PageHost.Direction get() = PageHost.Direction.NONE

    override fun createFragment(): PaymentFailureFragment {
        val fragment = PaymentFailureFragment.create()
        fragment.arguments = createBundle()
        return fragment
    }
}
