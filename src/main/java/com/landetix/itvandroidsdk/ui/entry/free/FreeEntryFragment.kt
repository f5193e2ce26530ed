/*
 * Fragment that runs a competition's free-entry screen: it wires click listeners, then asks the
 * view model to load details for the current competition id. The view model sends ViewState
 * objects and navigation events through two streams, which are observed in createViewModel. render
 * applies each non-null field of a state to the matching views. A submit-button click hides the
 * keyboard and runs validateEntry over every section; only when all sections pass does submitEntry
 * collect the current values into viewModel.submit.
 */
package com.landetix.itvandroidsdk.ui.entry.free

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.CompetitionQuestion
import com.landetix.itvandroidsdk.data.model.FormField
import com.landetix.itvandroidsdk.data.model.Sponsor
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.data.model.error.FormFieldError
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.common.ItvNoticeSheet
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.getUniqueDeviceId
import com.landetix.itvandroidsdk.utilities.extensions.hideKeyboard
import com.landetix.itvandroidsdk.utilities.extensions.isVisible
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import kotlinx.android.synthetic.main.fragment_free_entry.*
import kotlin.Pair

class FreeEntryFragment : BaseItvFragment<FreeEntryViewModel>() {

    companion object {
        @JvmStatic
        fun create(): FreeEntryFragment {
            return FreeEntryFragment()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_free_entry

    /**
     * Listeners are attached before loading starts, so the views can already respond when the
     * first state arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()
        viewModel.loadFreeEntryDetails(competition.id)
    }

    override fun createViewModel(factory: ViewModelFactory): FreeEntryViewModel =
        ViewModelProviders.of(this, factory).get(FreeEntryViewModel::class.java).apply {
            // Both observers are bound to viewLifecycleOwner, so updates stop once the fragment's
            // view is destroyed; each state goes to render and each navigation event to
            // changePage.
            stateStream.observe(viewLifecycleOwner, Observer { render(it!!) })
            navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
        }

    /**
     * Each ViewState is a partial update: a null field leaves its part of the screen untouched, so
     * ViewState(showLoading = true) only shows the progress view.
     */
    private fun render(state: ViewState) {
        state.leadText?.let {
            fragmentFreeEntryLeadText.visibleIf(it.isNotBlank())
            fragmentFreeEntryLeadText.text = it.escapeHtml()
        }

        state.applicationStatus?.let {
            fragmentFreeEntryApplication.visibleIf(it)
            // When applicationText is null the hint is set to an empty string.
            fragmentFreeEntryApplication.setHint(state.applicationText?.escapeHtml() ?: "")
        }

        state.question?.let {
            fragmentFreeEntryQuestion.visibleIf(it.questionStatus)
            fragmentFreeEntryQuestion.bind(it)
        }

        state.showLoading?.let {
            fragmentFreeEntryProgress.visibleIf(it)
        }

        // The snackbar is shown for every state that carries a non-null error.
        state.showError?.let {
            fragmentFreeEntryRoot.showErrorSnackbar(it.messageText)
        }

        // The list is bound even when it is empty; an empty list then hides the sponsor form
        // instead of fading it in.
        state.showSponsorsForm?.let {
            fragmentFreeEntrySponsorForm.bind(it)
            if (it.isNotEmpty()) {
                fragmentFreeEntrySponsorForm.fadeIn()
            } else {
                fragmentFreeEntrySponsorForm.gone()
            }
        }

        state.showForm?.let {
            fragmentFreeEntryForm.bind(it)
            if (it.isNotEmpty()) {
                fragmentFreeEntryForm.fadeIn()
            } else {
                fragmentFreeEntryForm.gone()
            }
        }

        // An empty error list skips bindErrors entirely.
        state.showFormErrors?.let {
            if (it.isNotEmpty()) {
                fragmentFreeEntryForm.bindErrors(it)
            }
        }

        // The submit button and the terms layout are always shown or hidden together.
        state.showSubmitButton?.let {
            if (it) {
                fragmentFreeEntryButton.fadeIn()
            } else {
                fragmentFreeEntryButton.gone()
            }
            if (it) {
                fragmentFreeEntryTermsLayout.fadeIn()
            } else {
                fragmentFreeEntryTermsLayout.gone()
            }
        }

        // The first value is a string resource id for the button label and the second is its
        // colour.
        state.submitButtonState?.let {
            fragmentFreeEntryButton.setHeaderText(resources.getString(it.first))
            fragmentFreeEntryButton.setColor(it.second)
        }

        // When input is disabled, navigation is blocked and the forms, button, terms link and
        // checkbox all stop taking input.
        state.enableUserInput?.let {
            blockNavigation(!it)
            fragmentFreeEntryForm.setEnabled(it)
            fragmentFreeEntrySponsorForm.setEnabled(it)
            fragmentFreeEntryButton.isClickable = it
            fragmentFreeEntryTermsLink.isClickable = it
            fragmentFreeEntryTermsCheck.isEnabled = it
        }
    }

    private fun setupListeners() {
        fragmentFreeEntryButton.onClick {
            context?.let { it.hideKeyboard(fragmentFreeEntryRoot) }
            if (validateEntry()) {
                submitEntry()
            }
        }

        fragmentFreeEntryTermsLink.onClick {
            ItvNoticeSheet.createTermsConditions(competition.id).show(requireActivity().supportFragmentManager, "TermsConditions")
        }
    }

    private fun submitEntry() {
        // Arguments are passed by position, so their order must match the parameter order of
        // submit.
        viewModel.submit(
            competition.id,
            fragmentFreeEntryTermsCheck.isChecked,
            fragmentFreeEntryQuestion.getAnswerText(),
            fragmentFreeEntryApplication.text,
            fragmentFreeEntrySponsorForm.getCheckedSponsorsIds(),
            fragmentFreeEntrySponsorForm.getActiveModels(),
            fragmentFreeEntryForm.getAsJson(),
            requireContext().getUniqueDeviceId()
        )
    }

    /**
     * Each section is validated into its own variable before the results are combined, so every
     * invalid section shows its error; a single && chain would stop at the first failure. The
     * application and question checks short-circuit, so hidden sections count as valid and are
     * never validated.
     */
    private fun validateEntry(): Boolean {
        val validApplication = !fragmentFreeEntryApplication.isVisible() || fragmentFreeEntryApplication.validate()
        val validQuestion = !fragmentFreeEntryQuestion.isVisible() || fragmentFreeEntryQuestion.validate()
        val validForm = fragmentFreeEntryForm.validate()
        val validSponsorForm = fragmentFreeEntrySponsorForm.validate()
        // An unchecked terms box shakes the terms layout and fails validation.
        val termsChecked = fragmentFreeEntryTermsCheck.isChecked.also {
            if (!it) fragmentFreeEntryTermsLayout.shake()
        }

        return validForm && validSponsorForm && termsChecked && validApplication && validQuestion
    }

    /**
     * Every field defaults to null, so the view model can build a state that sets only the fields
     * it wants to change.
     */
    data class ViewState(
        val leadText: String? = null,
        val question: CompetitionQuestion? = null,
        val applicationStatus: Boolean? = null,
        val applicationText: String? = null,
        val showLoading: Boolean? = null,
        val showError: Error? = null,
        val showSponsorsForm: List<Sponsor>? = null,
        val showForm: List<FormField>? = null,
        val showFormErrors: List<FormFieldError>? = null,
        val showSubmitButton: Boolean? = null,
        val submitButtonState: Pair<Int, ItvButton.Color>? = null,
        val enableUserInput: Boolean? = null
    )

}
