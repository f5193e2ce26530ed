/*
 * Runs the screen where a user enters a new passcode and logs in with the phone number taken from
 * the fragment arguments. The view model's navigation, view-state and error streams drive page
 * changes, button and input state, and error display. The passcode input's readiness switches the
 * screen between IDLE and DISABLED. Only IDLE makes the button call login. A LOADING state grays
 * the button and blocks the no-SMS link.
 */
package com.landetix.itvandroidsdk.ui.authentication.newpasscode

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.ui.authentication.PasscodeViewModel
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import com.landetix.itvandroidsdk.ui.utilities.PhonePage
import com.landetix.itvandroidsdk.ui.utilities.ViewState
import com.landetix.itvandroidsdk.ui.utilities.ViewState.DISABLED
import com.landetix.itvandroidsdk.ui.utilities.ViewState.IDLE
import com.landetix.itvandroidsdk.ui.utilities.ViewState.LOADING
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.hideKeyboard
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.showKeyboard
import kotlinx.android.synthetic.main.fragment_new_passcode.*

class NewPasscodeFragment : BaseItvFragment<PasscodeViewModel>() {
    override fun getLayoutResId() = R.layout.fragment_new_passcode

    // Falls back to an empty string when there are no arguments or no ARG_PHONE_NUMBER entry.
    private val phoneNumber: String by lazy {
        arguments?.getString(ARG_PHONE_NUMBER).orEmpty()
    }

    override fun createViewModel(factory: ViewModelFactory) =
        ViewModelProviders.of(this, factory).get(PasscodeViewModel::class.java).apply {
            // viewLifecycleOwner only exists once the view is created, so the observers stop with
            // the view. The `!!` assumes navigation and state events are never null, while error
            // events may be null.
            navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
            viewStateStream.observe(viewLifecycleOwner, Observer { setState(it!!) })
            errorStream.observe(viewLifecycleOwner, Observer { showError(it) })
        }

    override fun onDestroyView() {
        // Runs before super so the root view can still be used to dismiss the keyboard.
        requireContext().hideKeyboard(fragmentNewPasscodeRoot)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        itvNewPasscodeNoSms.onClick {
            changePage(PhonePage(flow = PageHost.Direction.BACKWARD))
        }
        // The listener gets true when the passcode is complete and false otherwise.
        itvNewPasscodeInput.onPasscodeReadyListener = { setState(if (it) IDLE else DISABLED) }
        itvNewPasscodeInput.requestFocus()

        // Starts disabled until the input reports a complete passcode.
        setState(DISABLED)

        showKeyboard()
    }

    private fun loginUser() {
        viewModel.login(phoneNumber, itvNewPasscodeInput.text, competition.type)
    }

    @SuppressLint("ResourceType")
    private fun setState(state: ViewState) {
        itvNewPasscodeInput.setState(state)

        // Each branch sets the button's click action for that state, so the action always follows
        // the latest state.
        when (state) {
            IDLE -> {
                itvNewPasscodeNoSms.isClickable = true
                itvNewPasscodeButton.setHeaderText(getString(R.string.text_continue))
                itvNewPasscodeButton.onClick { loginUser() }
                itvNewPasscodeButton.setColor(ItvButton.Color.MAIN)
            }

            LOADING -> {
                itvNewPasscodeNoSms.isClickable = false
                itvNewPasscodeButton.setHeaderText(getString(R.string.text_please_wait))
                // Taps while loading do nothing, so login cannot be sent twice.
                itvNewPasscodeButton.onClick { }
                itvNewPasscodeButton.setColor(ItvButton.Color.GRAY)
            }

            DISABLED -> {
                itvNewPasscodeNoSms.isClickable = true
                itvNewPasscodeButton.setHeaderText(getString(R.string.text_continue))
                itvNewPasscodeButton.onClick {
                    // A tap only shakes the input if the passcode is incomplete.
                    if (!itvNewPasscodeInput.isSet) itvNewPasscodeInput.shake()
                }
                itvNewPasscodeButton.setColor(ItvButton.Color.GRAY)
            }

            else -> {
            }
        }
    }

    private fun showError(error: Error?) {
        // The input is cleared on every emission, even a null error. The snackbar is shown only
        // for a non-null error.
        itvNewPasscodeInput.clear()
        error?.let { fragmentNewPasscodeRoot.showErrorSnackbar(it.messageText) }
    }

    companion object {
        const val ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER"

        /**
         * Exposes the factory as a static method to Java callers.
         */
        @JvmStatic
        fun create() =
            NewPasscodeFragment()
    }
}
