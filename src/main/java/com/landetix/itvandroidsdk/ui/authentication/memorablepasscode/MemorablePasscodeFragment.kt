/*
 * Runs a login screen where the user enters a memorable passcode for a phone number taken from the
 * fragment arguments. The view model's navigation, view-state and error streams are observed and
 * routed to changePage, setState and showError. setState reconfigures the passcode input, the
 * forgot link, the "not you" button and the main button for each state. The input's readiness
 * callback switches between IDLE and DISABLED, and only IDLE wires the main button to loginUser,
 * which sends the phone, typed passcode and competition type to the view model.
 */
package com.landetix.itvandroidsdk.ui.authentication.memorablepasscode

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
import com.landetix.itvandroidsdk.ui.utilities.ForgotPasscodePage
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import com.landetix.itvandroidsdk.ui.utilities.PhonePage
import com.landetix.itvandroidsdk.ui.utilities.ViewState
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.showKeyboard

import kotlinx.android.synthetic.main.fragment_memorable_passcode.view.*

import kotlin.jvm.JvmStatic

internal class MemorablePasscodeFragment : BaseItvFragment<PasscodeViewModel>() {

    companion object {
        @JvmStatic
        fun create() = MemorablePasscodeFragment()

    }

    /**
     * Read once, on first access; a missing argument gives an empty string instead of null.
     */
    private val phoneNumber by lazy { ((arguments?.getString("ARG_PHONE_NUMBER")) ?: "") }

    override fun getLayoutResId() = R.layout.fragment_memorable_passcode

    /**
     * The screen starts in DISABLED, so the main button cannot log in until the input's readiness
     * callback reports true.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load phone
        this.view!!.itvNotYouHorizontalPhone.text = phoneNumber

        // Setup input
        this.view!!.itvMemorablePasscodeInput.onPasscodeReadyListener = { ready ->
            setState(
                if (ready) ViewState.IDLE
                else ViewState.DISABLED
            )
        }

        // Setup forgotten listener
        this.view!!.itvMemorablePasscodeForgot.onClick {
            // The forgot page receives the same phone number this screen shows.
            changePage(ForgotPasscodePage(phone = phoneNumber))
        }

        // Disable login button
        setState(ViewState.DISABLED)

        // Show keyboard (focus input)
        showKeyboard()
    }

    override fun createViewModel(factory: ViewModelFactory): PasscodeViewModel {
        return ViewModelProviders.of(this, factory).get(PasscodeViewModel::class.java)
            .apply {

                // Navigation lifecycle
                navigationStream.observe(this@MemorablePasscodeFragment, Observer {
                    // Page changes the view model requests use the same changePage path as the
                    // local button handlers.
                    changePage(it!!)
                })

                // ViewState lifecycle
                viewStateStream.observe(this@MemorablePasscodeFragment, Observer {
                    // Lets the view model drive the UI, for example into LOADING while a login
                    // runs, through the same setState used by the input callback.
                    setState(it!!)
                })

                // Error lifecycle listener
                errorStream.observe(this@MemorablePasscodeFragment, Observer {

                    // Show the error to the user
                    showError(it)
                })
            }
    }

    @SuppressLint("ResourceType")
    private fun setState(state: ViewState) {
        view!!.itvMemorablePasscodeInput.setState(state)

        // Update the button
        when (state) {
            // Replacing the click handlers with empty lambdas blocks repeated logins and backward
            // navigation while a request is in flight.
            ViewState.LOADING -> {
                view!!.itvMemorablePasscodeForgot.isClickable = false

                view!!.itvNotYouHorizontalButton.onClick {}

                view!!.itvMemorablePasscodeButton.apply {
                    setHeaderText(getString(R.string.text_please_wait))
                    onClick { }
                    setColor(ItvButton.Color.GRAY)
                }
            }

            // The only state in which the main button triggers loginUser.
            ViewState.IDLE -> {
                view!!.itvMemorablePasscodeForgot.isClickable = true

                view!!.itvNotYouHorizontalButton.onClick {
                    changePage(PhonePage(flow = PageHost.Direction.BACKWARD))
                }

                view!!.itvMemorablePasscodeButton.apply {
                    setHeaderText(getString(R.string.text_continue))
                    onClick { loginUser() }
                    setColor(ItvButton.Color.MAIN)
                }
            }

            // The button looks inactive but still reacts to clicks, giving feedback instead of a
            // login.
            ViewState.DISABLED -> {
                view!!.itvMemorablePasscodeForgot.isClickable = true

                view!!.itvNotYouHorizontalButton.onClick {
                    changePage(PhonePage(flow = PageHost.Direction.BACKWARD))
                }

                view!!.itvMemorablePasscodeButton.apply {
                    setHeaderText(getString(R.string.text_continue))

                    // Handle shake on click
                    onClick {
                        // Shakes the input only while the passcode is incomplete, so a click with
                        // a complete passcode does nothing.
                        if (!this@MemorablePasscodeFragment.view!!.itvMemorablePasscodeInput.isSet) {
                            this@MemorablePasscodeFragment.view!!.itvMemorablePasscodeInput.shake()
                        }
                    }

                    setColor(ItvButton.Color.GRAY)
                }
            }

            else -> {
            }
        }
    }

    /**
     * The passcode is cleared on every emission, even a null one; the snackbar appears only when
     * an error object is present.
     */
    private fun showError(error: Error?) {

        // Clear passcode
        view!!.itvMemorablePasscodeInput.clear()

        // Show the error to the user
        if (error != null) {
            view!!.fragmentMemorablePasscodeRoot.showErrorSnackbar(message = error.messageText)
        }
    }

    private fun loginUser() {
        // The passcode text is read from the input at click time, not cached.
        viewModel.login(
            phone = phoneNumber,
            passcode = view!!.itvMemorablePasscodeInput.text,
            type = competition.type
        )
    }
}
