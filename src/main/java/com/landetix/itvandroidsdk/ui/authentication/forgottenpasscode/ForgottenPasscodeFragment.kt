/*
 * Runs the forgotten-passcode screen. It shows the phone number passed in the fragment's arguments
 * and wires the send button to PasscodeViewModel.forgotPasscode. View-state, navigation and error
 * streams from the view model drive the button's look, page changes and snackbars. A looping
 * illustration animation is configured once in onViewCreated and cancelled in onDestroyView.
 */
package com.landetix.itvandroidsdk.ui.authentication.forgottenpasscode

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.OvershootInterpolator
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
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.withEndAction
import kotlinx.android.synthetic.main.fragment_forgotten_passcode.view.*

class ForgottenPasscodeFragment : BaseItvFragment<PasscodeViewModel>() {

    // One AnimatorSet reused for every cycle: it pulses image3, and its end action chains property
    // animations whose last end action starts it again, so the loop runs until cancelled.
    private val animators: AnimatorSet = AnimatorSet()
    // Holds every ViewPropertyAnimator the loop starts so onDestroyView can cancel them; each
    // cycle appends four entries.
    private val propAnimators: MutableList<ViewPropertyAnimator> = mutableListOf()
    // Resolved on first access; yields an empty string when there are no arguments or the key is
    // absent.
    private val phone: String by lazy {
        arguments?.getString("ARG_PHONE_NUMBER") ?: ""
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         */
        @JvmStatic
        fun create(): ForgottenPasscodeFragment =
            ForgottenPasscodeFragment()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_forgotten_passcode

    override fun onDestroyView() {
        // Cancelling before super.onDestroyView stops the chained animations with the view, so
        // their end actions do not keep restarting the loop.
        animators.cancel()
        propAnimators.forEach { it.cancel() }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().itvNotYouHorizontalPhone.text = phone
        requireView().itvForgotPasscodePhone.text = phone

        requireView().itvNotYouHorizontalButton.onClick {
            changePage(PhonePage(PageHost.Direction.BACKWARD))
        }

        // Starting in IDLE makes the send button usable before the view model emits any state.
        setState(ViewState.IDLE)
        // setupAnimation only configures the set; nothing moves until the start call below.
        setupAnimation()
        animators.start()
    }

    override fun createViewModel(factory: ViewModelFactory): PasscodeViewModel {
        return ViewModelProviders.of(this, factory).get(PasscodeViewModel::class.java).apply {
            // The observers are bound to viewLifecycleOwner. The non-null assertions assume the
            // view-state and navigation streams never emit null.
            viewStateStream.observe(viewLifecycleOwner, Observer { setState(it!!) })
            navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
            errorStream.observe(viewLifecycleOwner, Observer { showError(it) })
        }
    }

    @SuppressLint("ResourceType")
    private fun setState(state: ViewState) {
        // IDLE enables sending. LOADING shows a wait label, swaps the click for a no-op and blocks
        // the "not you" button so the user can't go back mid-request. DISABLED grays the send
        // button but still allows going back.
        when (state) {

            ViewState.IDLE -> {
                requireView().itvNotYouHorizontalButton.isClickable = true
                requireView().itvSendPasscodeButton.apply {
                    setHeaderText(getString(R.string.text_send_new_passcode))
                    onClick { viewModel.forgotPasscode(phone) }
                    setColor(ItvButton.Color.MAIN)
                }
            }

            ViewState.LOADING -> {
                requireView().itvNotYouHorizontalButton.isClickable = false
                requireView().itvSendPasscodeButton.apply {
                    setHeaderText(getString(R.string.text_please_wait))
                    onClick { }
                    setColor(ItvButton.Color.GRAY)
                }
            }

            ViewState.DISABLED -> {
                requireView().itvNotYouHorizontalButton.isClickable = true
                requireView().itvSendPasscodeButton.apply {
                    setHeaderText(getString(R.string.text_send_new_passcode))
                    onClick { }
                    setColor(ItvButton.Color.GRAY)
                }
            }
        }
    }

    private fun setupAnimation() {
        // Used as both degrees of rotation and pixels of upward translation for image2.
        val rotateOffset = 30.0f
        val xOffset = requireContext().dpToPx(12f).toFloat()
        val image3 = requireView().itvForgotPasscodeImage3
        // image3 grows to 110% and shrinks back on both axes at the same time, overshooting
        // because of the interpolator.
        animators.playTogether(
            ObjectAnimator.ofFloat(image3, "scaleX", 1.0f, 1.1f, 1.0f),
            ObjectAnimator.ofFloat(image3, "scaleY", 1.0f, 1.1f, 1.0f)
        )
        animators.interpolator = OvershootInterpolator()
        animators.duration = 1500
        // The delay applies on every restart. One cycle is 2000 + 1500 ms pulse, then 1000 ms out,
        // then 750 + 1000 ms back, which totals 6250 ms.
        animators.startDelay = 2000
        animators.withEndAction {
            // Image1 slides left by 12 dp, converted to pixels, while image2 rotates and lifts.
            propAnimators += requireView().itvForgotPasscodeImage1
                .animate()
                .translationX(-xOffset)
                .setDuration(1000L)
                .also { it.start() }
            propAnimators += requireView().itvForgotPasscodeImage2
                .animate()
                .rotation(-rotateOffset)
                .translationY(-rotateOffset)
                .setDuration(1000L)
                .withEndAction {
                    // Only image2's end action triggers the return, so both images come back
                    // together after a 750 ms pause.
                    propAnimators += requireView().itvForgotPasscodeImage1
                        .animate()
                        .translationX(0f)
                        .setDuration(1000L)
                        .setStartDelay(750)
                        .also { it.start() }
                    propAnimators += requireView().itvForgotPasscodeImage2
                        .animate()
                        .rotation(0f)
                        .translationY(0f)
                        .setDuration(1000L)
                        .setStartDelay(750)
                        .withEndAction {
                            // Closes the loop by running the pulse again, including its start
                            // delay.
                            animators.start()
                        }
                        .also { it.start() }
                }
                .also { it.start() }
        }
    }

    private fun showError(error: Error?) {
        // A null error is ignored, so no snackbar is shown.
        error?.let {
            requireView().fragmentForgottenPasscodeRoot.showErrorSnackbar(it.messageText)
        }
    }
}
