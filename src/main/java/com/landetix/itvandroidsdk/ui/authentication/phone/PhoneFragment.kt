/*
 * Runs a phone-number entry screen: typing in the input or toggling the privacy switch sends both
 * current values to PhoneViewModel.validate. The view model answers through three LiveData
 * streams, whose values go to render, showError and changePage. ViewState is a partial update.
 * render applies each non-null field to its widget and leaves widgets with null fields untouched,
 * so a state only needs the fields that changed. The continue button checks the input and the
 * switch locally before calling checkPhoneNumber, and setupView ends by rendering INITIAL.
 */
package com.landetix.itvandroidsdk.ui.authentication.phone

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.flexbox.FlexboxLayout
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.common.ItvNoticeSheet
import com.landetix.itvandroidsdk.ui.common.ItvTextInput
import com.landetix.itvandroidsdk.ui.utilities.TextWatcherAdapter
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar

class PhoneFragment : BaseItvFragment<PhoneViewModel>() {

    companion object {
        /**
         * JvmStatic lets Java callers write PhoneFragment.create() instead of going through
         * Companion.
         */
        @JvmStatic
        fun create() = PhoneFragment()
    }

    /**
     * Every field is nullable because null means "leave this widget as it is". For example,
     * ViewState(isPhoneInputValid = false) changes only the input's validity and keeps the button
     * color and text.
     */
    data class ViewState(

            val isPhoneInputEnabled: Boolean? = null,
            val isPhoneInputValid: Boolean? = null,

            val isPrivacyCheckBoxEnabled: Boolean? = null,
            val isPrivacyCheckBoxChecked: Boolean? = null,

            val isPrivacyNoteEnabled: Boolean? = null,

            val isButtonEnabled: Boolean? = null,
            val buttonColor: ItvButton.Color? = null,
            val buttonText: Int? = null,

            val hiddenPass: String? = null

    ) {
        companion object {
            /**
             * INITIAL and IDLE differ only in buttonColor, GRAY versus MAIN. All three presets
             * leave isPhoneInputValid, isPrivacyCheckBoxChecked and hiddenPass null, so applying
             * one never resets the validity mark, the lock icon or shows a snackbar.
             */
            val INITIAL = ViewState(
                    isPhoneInputEnabled = true,
                    isPrivacyCheckBoxEnabled = true,
                    isPrivacyNoteEnabled = true,
                    isButtonEnabled = true,
                    buttonColor = ItvButton.Color.GRAY,
                    buttonText = R.string.text_continue
            )

            val IDLE = ViewState(
                    isPhoneInputEnabled = true,
                    isPrivacyCheckBoxEnabled = true,
                    isPrivacyNoteEnabled = true,
                    isButtonEnabled = true,
                    buttonColor = ItvButton.Color.MAIN,
                    buttonText = R.string.text_continue
            )

            /**
             * LOADING turns off the input, switch, note and button together and swaps the label to
             * the please-wait text, so nothing can be resubmitted while it is shown.
             */
            val LOADING = ViewState(
                    isPhoneInputEnabled = false,
                    isPrivacyCheckBoxEnabled = false,
                    isPrivacyNoteEnabled = false,
                    isButtonEnabled = false,
                    buttonColor = ItvButton.Color.GRAY,
                    buttonText = R.string.text_please_wait
            )
        }
    }

    override fun getLayoutResId() = R.layout.fragment_phone

    override fun createViewModel(factory: ViewModelFactory): PhoneViewModel {
        val viewModel = ViewModelProviders
                .of(this, factory)
                .get(PhoneViewModel::class.java)
        // The observers are bound to viewLifecycleOwner, so LiveData delivers values only while
        // the fragment's view is active. Each observer asserts its value non-null with !!.
        viewModel.viewStateStream.observe(viewLifecycleOwner, Observer { render(it!!) })
        viewModel.errorStream.observe(viewLifecycleOwner, Observer { showError(it!!) })
        viewModel.navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
        return viewModel
    }

    /**
     * Each block looks its view up again through requireView, which throws when there is no view,
     * so render must run only while the view exists.
     */
    private fun render(state: ViewState) {
        val isPhoneInputEnabled = state.isPhoneInputEnabled
        if (isPhoneInputEnabled != null) {
            requireView().findViewById<ItvTextInput>(R.id.phoneNumberInput).apply {
                isEnabled = isPhoneInputEnabled
                isClickable = isPhoneInputEnabled
            }
        }

        val isPhoneInputValid = state.isPhoneInputValid
        if (isPhoneInputValid != null) {
            requireView().findViewById<ItvTextInput>(R.id.phoneNumberInput).apply {
                setValid(isPhoneInputValid)
            }
        }

        val isPrivacyCheckBoxEnabled = state.isPrivacyCheckBoxEnabled
        if (isPrivacyCheckBoxEnabled != null) {
            // For the switch only clickability is changed and isEnabled is left as it was.
            requireView().findViewById<SwitchCompat>(R.id.phoneNumberPrivacyCheckbox).apply {
                isClickable = isPrivacyCheckBoxEnabled
            }
        }

        val isPrivacyCheckBoxChecked = state.isPrivacyCheckBoxChecked
        if (isPrivacyCheckBoxChecked != null) {
            // The lock icon mirrors the switch state: checked shows the shield-on drawable,
            // unchecked the shield-off one.
            val iconRes =
                    if (isPrivacyCheckBoxChecked) {
                        R.drawable.ic_lock_shield_on
                    } else {
                        R.drawable.ic_lock_shield_off
                    }
            requireView().findViewById<ImageView>(R.id.itvEntryLockIcon).setImageResource(iconRes)
        }

        val isPrivacyNoteEnabled = state.isPrivacyNoteEnabled
        if (isPrivacyNoteEnabled != null) {
            requireView().findViewById<TextView>(R.id.phoneNumberPrivacyNote).apply {
                isClickable = isPrivacyNoteEnabled
            }
        }

        val isButtonEnabled = state.isButtonEnabled
        if (isButtonEnabled != null) {
            // isEnabled is the only property this block assigns.
            requireView().findViewById<ItvButton>(R.id.phoneNumberButton).apply {
                isEnabled = isButtonEnabled
                // only reads the clickable state; nothing is assigned here
                isClickable
            }
        }

        val buttonColor = state.buttonColor
        if (buttonColor != null) {
            requireView().findViewById<ItvButton>(R.id.phoneNumberButton).apply {
                setColor(buttonColor)
            }
        }

        val buttonText = state.buttonText
        if (buttonText != null) {
            requireView().findViewById<ItvButton>(R.id.phoneNumberButton).apply {
                // buttonText holds a string resource id, so it is resolved here with getString.
                setHeaderText(getString(buttonText))
            }
        }

        val hiddenPass = state.hiddenPass
        if (hiddenPass != null) {
            // A non-null hiddenPass is shown in an error snackbar on the root layout. This is the
            // same path showError uses for an Error's messageText.
            requireView().findViewById<LinearLayout>(R.id.fragmentPhoneRoot).showErrorSnackbar(hiddenPass)
        }

    }

    private fun showError(error: Error) {
        requireView().findViewById<LinearLayout>(R.id.fragmentPhoneRoot).showErrorSnackbar(error.messageText)
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        // Listeners are attached only after the base class has finished its own onViewCreated
        // work.
        setupView()
    }

    private fun setupView() {
        requireView().findViewById<ItvTextInput>(R.id.phoneNumberInput).apply {

            // Every text change revalidates together with the switch's current state, so the view
            // model always sees both inputs.
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.validate(charSequence.toString(), requireView().findViewById<SwitchCompat>(R.id.phoneNumberPrivacyCheckbox).isChecked)
                }
            })

        }

        requireView().findViewById<TextView>(R.id.phoneNumberPrivacyNote).apply {
            onClick {
                ItvNoticeSheet
                        .createPrivacyPolicy()
                        .show(requireActivity().supportFragmentManager, "PrivacyNotice")
            }
        }

        requireView().findViewById<SwitchCompat>(R.id.phoneNumberPrivacyCheckbox).apply {
            // A switch toggle revalidates with the input's current text. Together with the text
            // watcher, validate runs after either value changes.
            setOnCheckedChangeListener { _, isChecked ->
                viewModel.validate(requireView().findViewById<ItvTextInput>(R.id.phoneNumberInput).getText(), isChecked)
            }
        }

        requireView().findViewById<ItvButton>(R.id.phoneNumberButton).apply {
            onClick {
                // The checks run in order. An invalid number shakes the input and stops there.
                // With a valid number, an unchecked switch shakes the privacy layout instead. Only
                // when both pass is checkPhoneNumber called with the entered text.
                if (!requireView().findViewById<ItvTextInput>(R.id.phoneNumberInput).isInputValid) {
                    requireView().findViewById<ItvTextInput>(R.id.phoneNumberInput).shake()

                } else if (!requireView().findViewById<SwitchCompat>(R.id.phoneNumberPrivacyCheckbox).isChecked) {
                    requireView().findViewById<FlexboxLayout>(R.id.phoneNumberPrivacyLayout).shake()

                } else {
                    viewModel.checkPhoneNumber(requireView().findViewById<ItvTextInput>(R.id.phoneNumberInput).getText())

                }
            }
        }

        // INITIAL is rendered after the listeners are attached. It sets the starting enabled
        // flags, the gray button and the continue label.
        render(ViewState.INITIAL)
    }

}
