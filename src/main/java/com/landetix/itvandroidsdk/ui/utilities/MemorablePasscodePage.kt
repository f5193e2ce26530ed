/*
 * This page builds a MemorablePasscodeFragment whose arguments hold the page's phone number under
 * ARG_PHONE_NUMBER.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.authentication.memorablepasscode.MemorablePasscodeFragment

internal data class MemorablePasscodePage(val phone: String) : Page() {

    override fun createFragment() = MemorablePasscodeFragment.create().apply { arguments = createBundle() }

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
