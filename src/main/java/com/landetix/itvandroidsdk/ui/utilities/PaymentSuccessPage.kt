/*
 * Describes the payment-confirmed screen: createFragment attaches a bundle holding the payment
 * bundle, the draw tickets and the token-award flag, and the transition is fixed to NONE.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.DrawTicket
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.ui.entry.paid.payment.success.PaymentSuccessFragment

data class PaymentSuccessPage(val competitionId: Long, val bundle: PaymentBundle, val isAwardingTokens: Boolean, val tickets: List<DrawTicket>) : Page() {
    private fun createBundle(): Bundle {
        val bundle = Bundle()
        // The qualifier is needed because the local val named bundle shadows the property; without
        // it the Bundle would be put into itself.
        bundle.putParcelable("ARG_PAYMENT_BUNDLE", this.bundle)
        // putParcelableArrayList needs an ArrayList, so the list's elements are copied into a new
        // one.
        bundle.putParcelableArrayList("ARG_DRAW_TICKETS", ArrayList(tickets))
        bundle.putBoolean("ARG_IS_AWARDING_TOKENS", isAwardingTokens)
        return bundle
    }

    override val title: Int get() = R.string.text_payment_confirmed

    override val direction: PageHost.Direction get() = PageHost.Direction.NONE

    override fun createFragment(): PaymentSuccessFragment {
        val fragment = PaymentSuccessFragment.create()
        fragment.arguments = createBundle()
        return fragment
    }
}
