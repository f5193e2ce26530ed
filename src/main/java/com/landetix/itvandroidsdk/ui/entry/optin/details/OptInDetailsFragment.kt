/*
 * Shows a form for title, first name, surname and postcode, with a consent switch and three
 * buttons that record the user's opt-in choice for `competition`. `onViewCreated` sets up the
 * views and binds the field definitions, then asks the view model for the opt-in config. The view
 * model answers through `stateStream`, which `render` applies, and through `navigationStream`,
 * which goes to `changePage`. The confirm button follows the switch in both the switch listener
 * and `render`. `submitOptIn` validates the form before posting `OPT_IN_HARD`, while the other two
 * buttons post `OPT_OUT` or `NO_DECISION` without reading the form.
 */
package com.landetix.itvandroidsdk.ui.entry.optin.details

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.data.model.FormFieldType
import com.landetix.itvandroidsdk.data.model.OptInConfig
import com.landetix.itvandroidsdk.data.model.OptInState
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.common.ItvOptInNoticeSheet
import com.landetix.itvandroidsdk.ui.common.form.FormFieldTextView
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.visibleIfNotBlank
import kotlinx.android.synthetic.main.fragment_opt_in_details.*

class OptInDetailsFragment : BaseItvFragment<OptInDetailsViewModel>() {

    // A getter, so the synthetic views are looked up on each use in submitOptIn, after the view
    // exists.
    private val formFields: Array<FormFieldTextView>
        get() = arrayOf(
            fragmentOptInDetailsTitleField,
            fragmentOptInDetailsFirstNameField,
            fragmentOptInDetailsSurnameField,
            fragmentOptInDetailsPostcodeField
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupForm()

        // Called after `setupViews` and `setupForm`, so the listeners and field bindings are in
        // place before the loaded config is rendered.
        viewModel.loadOptInConfig()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_opt_in_details
    }

    override fun createViewModel(factory: ViewModelFactory): OptInDetailsViewModel {
        return ViewModelProviders.of(this, factory)[OptInDetailsViewModel::class.java].apply {
            // Both observers are tied to `viewLifecycleOwner`, and the `!!` assumes every emitted
            // state and navigation value is non-null.
            stateStream.observe(viewLifecycleOwner, Observer { render(it!!) })
            navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
        }
    }

    // Only non-null parts of the state are applied, so a null part leaves its views unchanged; for
    // example, a state carrying only an error keeps the current texts and enabled flags.
    private fun render(state: ViewState) {
        state.optInConfig?.apply {
            // Every config text passes through `escapeHtml` before it reaches a view.
            fragmentOptInDetailsLaterButton.setHeaderText(optinNavButtonDecideLater.escapeHtml())
            fragmentOptInDetailsNoButton.setHeaderText(optinNavButtonNotInterested.escapeHtml())
            fragmentOptInDetailsHeader1.visibleIfNotBlank(optinScreenFormNotOptedInHeader1.escapeHtml())
            fragmentOptInDetailsHeader2.visibleIfNotBlank(optinScreenFormNotOptedInHeader2.escapeHtml())
            fragmentOptInDetailsFormInfo.visibleIfNotBlank(optinScreenFormInfo.escapeHtml())
            fragmentOptInDetailsSwitchText.visibleIfNotBlank(optinScreenFormSwitchLabel.escapeHtml())
        }

        // While `isLoading` is true, every input and button is disabled, the buttons turn gray and
        // `blockNavigation(true)` is called. When it is false with the switch unchecked, No and
        // Later become enabled and MAIN-coloured, while Confirm stays gray and disabled.
        state.isLoading?.let {
            val buttonColor = if (it) ItvButton.Color.GRAY else ItvButton.Color.MAIN

            fragmentOptInDetailsNoButton.apply {
                isEnabled = !it
                setColor(buttonColor)
            }
            fragmentOptInDetailsLaterButton.apply {
                isEnabled = !it
                setColor(buttonColor)
            }
            fragmentOptInDetailsConfirmButton.apply {
                // Enabled only when loading has finished and the switch is checked.
                isEnabled = !it && fragmentOptInDetailsSwitch.isChecked
                setColor(
                    if (fragmentOptInDetailsSwitch.isChecked) buttonColor else ItvButton.Color.GRAY
                )
            }
            fragmentOptInDetailsSwitch.isEnabled = !it
            fragmentOptInDetailsTitleField.isEnabled = !it
            fragmentOptInDetailsFirstNameField.isEnabled = !it
            fragmentOptInDetailsSurnameField.isEnabled = !it
            fragmentOptInDetailsPostcodeField.isEnabled = !it
            fragmentOptInDetailsPolicyButton.isEnabled = !it

            blockNavigation(it)
        }

        // Each state that carries a policy shows a new sheet in the activity's fragment manager
        // under the tag "PrivacyPolicy".
        state.optInPolicy?.apply {
            val fragment = ItvOptInNoticeSheet.createPrivacyPolicy(this)
            fragment.show(requireActivity().supportFragmentManager, "PrivacyPolicy")
        }

        // The error's `messageText` is shown in a snackbar anchored on the root view.
        state.error?.apply {
            fragmentOptInDetailsRoot.showErrorSnackbar(messageText)
        }
    }

    // All four fields are bound with id `0L` and the same flag values; they differ only in label
    // and type, and the postcode field alone uses `POSTCODE`.
    private fun setupForm() {
        fragmentOptInDetailsTitleField.bind(
            FormField(
                0L,
                "Title",
                "",
                0,
                true,
                true,
                emptyList(),
                FormFieldType.TEXT
            )
        )
        fragmentOptInDetailsFirstNameField.bind(
            FormField(
                0L,
                "First Name",
                "",
                0,
                true,
                true,
                emptyList(),
                FormFieldType.TEXT
            )
        )
        fragmentOptInDetailsSurnameField.bind(
            FormField(
                0L,
                "Surname",
                "",
                0,
                true,
                true,
                emptyList(),
                FormFieldType.TEXT
            )
        )
        fragmentOptInDetailsPostcodeField.bind(
            FormField(
                0L,
                "Postcode",
                "",
                0,
                true,
                true,
                emptyList(),
                FormFieldType.POSTCODE
            )
        )
    }

    // Custom error texts are set only for the title and postcode fields; the name fields keep
    // whatever their view uses by default.
    private fun setupViews() {
        fragmentOptInDetailsTitleField.requiredErrorText = R.string.text_field_required_short
        fragmentOptInDetailsPostcodeField.requiredErrorText = R.string.text_field_required_short
        fragmentOptInDetailsPostcodeField.postcodeErrorText = R.string.text_enter_valid_postcode_short

        fragmentOptInDetailsConfirmButton.apply {
            // Starts disabled and gray to match the switch, which has not yet been checked.
            isEnabled = false
            setColor(ItvButton.Color.GRAY)
            onClick { submitOptIn() }
        }
        // The policy is only requested here; it is displayed later, when a state carrying
        // `optInPolicy` reaches `render`.
        fragmentOptInDetailsPolicyButton.onClick { viewModel.loadOptInPolicy() }
        fragmentOptInDetailsNoButton.apply {
            showGlow(false)
            onClick {
                viewModel.postUserOptIn(
                    competition = competition,
                    state = OptInState.OPT_OUT
                )
            }
        }
        fragmentOptInDetailsLaterButton.apply {
            showGlow(false)
            onClick {
                viewModel.postUserOptIn(
                    competition = competition,
                    state = OptInState.NO_DECISION
                )
            }
        }
        // This listener does not look at the loading state, but `render` also requires
        // `!isLoading` when it enables Confirm.
        fragmentOptInDetailsSwitch.setOnCheckedChangeListener { _, isChecked ->
            fragmentOptInDetailsConfirmButton.setColor(
                if (isChecked) ItvButton.Color.MAIN else ItvButton.Color.GRAY
            )
            fragmentOptInDetailsConfirmButton.isEnabled = isChecked
        }
    }

    private fun submitOptIn() {
        // Errors are cleared first so messages from an earlier attempt do not remain. `all` stops
        // at the first invalid field, so if the first name fails, surname and postcode are not
        // validated on that attempt.
        formFields.forEach { it.clearErrors() }
        val isFormValid = formFields.all { it.validate() }
        if (!isFormValid) {
            return
        }

        // Runs only after every field passed validation, and sends the fields' current text.
        viewModel.postUserOptIn(
            competition = competition,
            state = OptInState.OPT_IN_HARD,
            title = fragmentOptInDetailsTitleField.text,
            name = fragmentOptInDetailsFirstNameField.text,
            surname = fragmentOptInDetailsSurnameField.text,
            postcode = fragmentOptInDetailsPostcodeField.text
        )
    }

    companion object {
        @JvmStatic
        fun create(): OptInDetailsFragment {
            return OptInDetailsFragment()
        }
    }

    // Every part defaults to null, which `render` treats as leaving that part of the screen as it
    // is.
    data class ViewState(
        val optInConfig: OptInConfig? = null,
        val optInPolicy: String? = null,
        val isLoading: Boolean? = null,
        val error: Error? = null
    )
}
