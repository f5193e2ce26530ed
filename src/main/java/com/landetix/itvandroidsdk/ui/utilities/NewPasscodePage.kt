/*
 * This page builds a NewPasscodeFragment and hands it the page's phone number through a Bundle
 * under ARG_PHONE_NUMBER.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.authentication.newpasscode.NewPasscodeFragment

internal data class NewPasscodePage(val phone: String) : Page() {

    override fun createFragment() = NewPasscodeFragment.create().apply { arguments = createBundle() }

    private fun createBundle(): Bundle {
        return Bundle().also { args ->
            if (phone.isBlank()) {
                error("Phone number must be provided.")
            } else {
                args.putString("ARG_PHONE_NUMBER", phone)
            }
        }
    }

    override val title: Int
        get() = R.string.title_enter_passcode
}
