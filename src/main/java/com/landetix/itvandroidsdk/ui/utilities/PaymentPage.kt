/*
 * Describes the payment screen where entries are selected. It passes no arguments to its fragment,
 * and its transition comes from the constructor, forward unless the caller picks another.
 */
package com.landetix.itvandroidsdk.ui.utilities

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.paid.payment.PaymentFragment

data class PaymentPage(val flow: PageHost.Direction = PageHost.Direction.FORWARD) : Page() {
    override val direction: PageHost.Direction get() = flow

    override val title: Int get() = R.string.title_select_entries

    override fun createFragment(): PaymentFragment = PaymentFragment.create()
}
