/*
 * Runs a timed quiz screen whose view model drives it through three observed streams: view state
 * goes to render, questions are animated in, and navigation changes the page. setupView forwards
 * answers and timer expiry to the view model, then asks it to load details. When a state marks the
 * quiz started, a "go" message shows and the countdown starts after a delay posted on a
 * main-looper handler. clearData, called from onDestroyView, drops pending posts and cancels the
 * timer before the base cleanup.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Question
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.utilities.EntryPage
import com.landetix.itvandroidsdk.utilities.extensions.getUniqueDeviceId
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf

import kotlinx.android.synthetic.main.fragment_broadcast_quiz.*

class BroadcastQuizFragment : BroadcastEntryFragment<BroadcastQuizViewModel>() {

    companion object {
        @JvmStatic
        fun create(): BroadcastQuizFragment = BroadcastQuizFragment()
        /**
         * Time the "go" message stays up before the timer starts.
         */
        const val QUIZ_START_DELAY_MS = 1_000L
        /**
         * Handed to loadDetails; its use is up to the view model.
         */
        const val QUIZ_DELAY_MS = 2_000L
    }

    override fun getLayoutResId(): Int = R.layout.fragment_broadcast_quiz
    // Bound to the main looper, so delayed blocks run on the UI thread.
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    // Suppressed because a color resource is read through getString below.
    @SuppressLint("ResourceType")
    override fun setupView() {
        itvQuizQuestion.onAnswerSelectedListener = { question, answer ->
            viewModel.onAnswerSelected(question, answer)
        }

        itvQuizTimer.apply {
            // On expiry the message shows first, then the view model is told.
            onCountDownFinishListener = {
                showMessage(getString(R.string.text_out_of_time))
                viewModel.onQuizOutOfTime()
            }
            // Stays visible until startQuiz replaces it.
            showMessage(getString(R.string.text_get_ready))
        }

        viewModel.loadDetails(competition.id, requireContext().getUniqueDeviceId(), QUIZ_DELAY_MS)
        // Falls back to purple when the theme's secondary color is null.
        itvQuizRoot.setBackgroundColor(
                competition.theme.secondaryAsInt()
                        ?: Color.parseColor(getString(R.color.itv_purple))
        )
    }

    override fun createViewModel(factory: ViewModelFactory): BroadcastQuizViewModel {
        return ViewModelProviders.of(this, factory).get(BroadcastQuizViewModel::class.java).apply {
            // Observers are tied to the view lifecycle; a null emission throws because of the
            // non-null assertion.
            stateStream.observe(viewLifecycleOwner, Observer { render(it!!) })
            questionsStream.observe(viewLifecycleOwner, Observer { showQuestion(it!!) })
            navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
        }
    }

    // A null field means "leave as is". For example, ViewState(isPleaseWait = true) shows the wait
    // view and hides the question but leaves the timer alone.
    private fun render(state: ViewState) {
        state.isPleaseWait?.let { isWaiting ->
            itvQuizPleaseWait.visibleIf(isWaiting)
            itvQuizQuestion.visibleIf(!isWaiting)
        }
        state.quizTimerSeconds?.let { itvQuizTimer.countDownSeconds = it }
        if (state.quizTimerCancel == true) itvQuizTimer.cancel()
        // Starts the quiz whenever the field is non-null, whatever its value.
        state.isQuizStarted?.let { startQuiz() }
        state.showError?.let {
            // Indefinite snackbar; its action returns to the entry page.
            itvQuizRoot.showErrorSnackbar(it, Snackbar.LENGTH_INDEFINITE) { changePage(EntryPage) }
        }
    }

    private fun showQuestion(question: Question) {
        itvQuizQuestion.animateNextQuestion(question)
    }

    private fun startQuiz() {
        itvQuizTimer.showMessage(getString(R.string.text_go))
        uiHandler.postDelayed({
            itvQuizTimer.apply {
                hideMessage()
                start()
            }
        }, QUIZ_START_DELAY_MS)
    }

    override fun clearData() {
        // A null token removes every pending callback, so a queued timer start cannot run after
        // the view is gone.
        uiHandler.removeCallbacksAndMessages(null)
        itvQuizTimer.cancel()
        super.clearData()
    }

    override fun onDestroyView() {
        clearData()
        super.onDestroyView()
    }

    // All fields default to null, so each state only carries the changes it sets.
    data class ViewState(
            val isPleaseWait: Boolean? = null,
            val isQuizStarted: Boolean? = null,
            val quizTimerSeconds: Long? = null,
            val quizTimerCancel: Boolean? = null,
            val showError: String? = null
    )

}
