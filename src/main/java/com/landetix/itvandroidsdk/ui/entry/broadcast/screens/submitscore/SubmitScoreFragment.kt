/*
 * Shows the score-submission screen of a broadcast quiz. setupView reads the cached competition
 * details, answers and submit forms, then fills the texts, the image and both forms and wires up
 * the submit button. Pressing submit hides the keyboard and validates both forms. It then hands
 * the transaction id, device id, form JSON and active sponsor models to the view model. The view
 * model answers through two streams observed in createViewModel: state objects go to render, which
 * locks or unlocks the forms and button and shows errors, and navigation events go to changePage.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.BroadcastAnswersResponse
import com.landetix.itvandroidsdk.data.model.error.FormFieldError
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.common.ItvNoticeSheet
import com.landetix.itvandroidsdk.ui.common.form.FormView
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormView
import com.landetix.itvandroidsdk.ui.entry.broadcast.BroadcastEntryFragment
import com.landetix.itvandroidsdk.utilities.Assets
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.getUniqueDeviceId
import com.landetix.itvandroidsdk.utilities.extensions.hideKeyboard
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.visible
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import com.landetix.itvandroidsdk.utilities.extensions.visibleIfNotBlank

class SubmitScoreFragment internal constructor() : BroadcastEntryFragment<SubmitScoreViewModel>() {

    /**
     * Every field is nullable so one state can update only part of the screen; render skips any
     * field left null, so a state carrying only showError leaves the submitting look as it was.
     */
    data class ViewState(
        val isSubmitting: Boolean? = null,
        val showError: String? = null,
        val showFormErrors: List<FormFieldError>? = null
    )

    private fun render(state: ViewState) {
        /**
         * True blocks navigation, disables both forms and turns the button gray with the wait
         * text; false reverses all of these, restoring the main color and the submit label.
         */
        state.isSubmitting?.let {
            blockNavigation(it)
            requireView().findViewById<FormView>(R.id.itvQuizSubmitScoreForm)
                .setEnabled(!it)
            requireView().findViewById<SponsorFormView>(R.id.itvQuizSubmitScoreSponsorsForm)
                .setEnabled(!it)
            requireView().findViewById<ItvButton>(R.id.itvQuizSubmitScoreButton).apply {
                setColor(if (it) ItvButton.Color.GRAY else ItvButton.Color.MAIN)
                setHeaderText(
                    getString(
                        if (it) R.string.text_please_wait else R.string.text_submit
                    )
                )
            }
        }
        state.showError?.let {
            requireView().findViewById<LinearLayout>(R.id.itvQuizSubmitScoreRoot)
                .showErrorSnackbar(it)
        }
        state.showFormErrors?.let {
            requireView().findViewById<FormView>(R.id.itvQuizSubmitScoreForm).bindErrors(it)
        }
    }

    private fun setupForms(forms: SubmitScoreForms) {
        // An empty form builder leaves the form view untouched, so it keeps whatever visibility
        // the layout gives it.
        if (forms.formBuilder.isEmpty()) {
            return
        }
        requireView().findViewById<FormView>(R.id.itvQuizSubmitScoreForm).apply {
            visible()
            // The lambda passed to bind opens the terms sheet for the current competition id.
            bind(forms.formBuilder) {
                ItvNoticeSheet.createTermsConditions(competition.id)
                    .show(requireActivity().supportFragmentManager, "TermsConditions")
            }
        }
    }

    private fun setupImage(image: String) {
        // A blank name skips loading and shows the bundled winner drawable; the same drawable is
        // also the error fallback when the remote load fails.
        if (image.isBlank()) {
            requireView().findViewById<ImageView>(R.id.itvQuizSubmitScoreImage)
                .setImageResource(R.drawable.itv_image_broadcast_winner)
            return
        }
        // The asset name is joined with the configured assets URL, cropped to fill the view and
        // rounded by cornerRadius; DATA keeps the fetched source data in the disk cache.
        Glide.with(this)
            .load(Assets.getAssetFullPath(this.configRepository.assetsUrl, image))
            .apply(
                RequestOptions()
                    .transforms(CenterCrop(), RoundedCorners(cornerRadius))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.itv_image_broadcast_winner)
            )
            .into(requireView().findViewById<ImageView>(R.id.itvQuizSubmitScoreImage))
    }

    private fun setupSponsorForms(forms: SubmitScoreForms) {
        // Sponsors are ordered by their order field, then only those with sponsorshipOptIn are
        // kept; orders 3, 1, 2 with only 1 and 3 opted in bind as 1 then 3.
        val models = forms.sponsors
            .sortedBy { it.order }
            .filter { it.sponsorshipOptIn }
        if (models.isEmpty()) {
            return
        }
        requireView().findViewById<SponsorFormView>(R.id.itvQuizSubmitScoreSponsorsForm).apply {
            visible()
            bind(models)
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_broadcast_quiz_submit_score

    override fun setupView() {
        // These !! reads assume the broadcast cache was filled before this screen; if details,
        // answers or forms is null, setupView throws.
        val details = viewModel.cacheRepository.broadcastCache.details!!
        val submitScoreDetails = details.broadcastCompetitionDetails.submitScoreDetails
        val answers = viewModel.cacheRepository.broadcastCache.answers!!
        val forms = viewModel.cacheRepository.broadcastCache.submitScoreForms!!

        requireView().findViewById<TextView>(R.id.itvQuizSubmitScoreTitle)
            .visibleIfNotBlank(submitScoreDetails.submitScoreTitle.escapeHtml())
        requireView().findViewById<TextView>(R.id.itvQuizSubmitScoreText)
            .visibleIfNotBlank(submitScoreDetails.submitScoreDescription.escapeHtml())
        requireView().findViewById<TextView>(R.id.itvQuizSubmitScoreThankYouText)
            .visibleIfNotBlank(
                details.broadcastCompetitionDetails.thankYouText.escapeHtml()
            )
        requireView().findViewById<TextView>(R.id.itvQuizSubmitScoreAnswersText).apply {
            visibleIf(submitScoreDetails.submitScoreAnswersCountEnabled)
            // The text is set even when the count is disabled, since visibleIf only hides the
            // view; 4 correct of 5 questions fill the string's two arguments in that order.
            text = getString(
                R.string.text_you_got_question_correct,
                answers.correctAnswersCount,
                answers.questionsCount
            )
        }
        requireView().findViewById<ItvButton>(R.id.itvQuizSubmitScoreButton).apply {
            setThemeColor(competition.theme.primaryAsInt())
            onClick {
                this.context?.hideKeyboard(requireView().findViewById(R.id.itvQuizSubmitScoreRoot))
                // The entry is sent only when both forms pass validation.
                if (validateEntry()) {
                    submitEntry(answers)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.itvQuizSubmitScoreTcOverview).apply {
            val tcOverview = details.tcOverview
            visibleIf(!tcOverview.isBlank())
            text = tcOverview.escapeHtml()
        }

        setupImage(submitScoreDetails.submitScoreImage)
        setupForms(forms)
        setupSponsorForms(forms)
    }

    override fun createViewModel(factory: ViewModelFactory): SubmitScoreViewModel =
        ViewModelProviders.of(this, factory)[SubmitScoreViewModel::class.java].also { viewModel ->
            viewModel.stateStream.observe(viewLifecycleOwner, Observer { render(it!!) })
            viewModel.navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
        }

    private fun validateEntry(): Boolean {
        // Both validate calls run before the results are combined, so each form shows its own
        // errors even when the other fails; putting the calls directly in the && would skip the
        // sponsor form once the first failed.
        val formResult =
            requireView().findViewById<FormView>(R.id.itvQuizSubmitScoreForm).validate()
        val sponsorFormResult =
            requireView().findViewById<SponsorFormView>(R.id.itvQuizSubmitScoreSponsorsForm)
                .validate()
        return formResult && sponsorFormResult
    }

    private fun submitEntry(answerDetails: BroadcastAnswersResponse) {
        // The answers response supplies the transaction id that ties this submission to the
        // answered quiz.
        viewModel.submitSurvey(
            answerDetails.transactionId,
            requireContext().getUniqueDeviceId(),
            requireView().findViewById<FormView>(R.id.itvQuizSubmitScoreForm)
                .getAsJson(),
            requireView().findViewById<SponsorFormView>(R.id.itvQuizSubmitScoreSponsorsForm)
                .getActiveModels()
        )
    }

    companion object {
        /**
         * JvmStatic exposes create as a static method to Java callers; because the constructor is
         * internal, code outside the module builds the fragment through this factory.
         */
        @JvmStatic
        fun create() = SubmitScoreFragment()
    }
}
