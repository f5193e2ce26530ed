/*
 * Describes the sign-in phone screen: no fragment arguments, the sign-in title, and a transition
 * the caller chooses, forward by default.
 */
package com.landetix.itvandroidsdk.ui.utilities

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.authentication.phone.PhoneFragment

data class PhonePage(val flow: PageHost.Direction = PageHost.Direction.FORWARD) : Page() {
    override val direction: PageHost.Direction get() = flow

    override val title: Int get() = R.string.title_sign_in

    override fun createFragment(): PhoneFragment = PhoneFragment.create()
}
