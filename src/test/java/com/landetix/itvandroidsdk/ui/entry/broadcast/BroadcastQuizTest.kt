/*
 * Tests the broadcast quiz on competition 1003 for three numbers. quiz() signs up and waits for
 * the quiz page. answer() waits for a given question and taps the button whose text matches. Each
 * test then awaits the outcome page and checks its title: success for right answers, no correct
 * answer for wrong ones, and out of time when the second question is left unanswered.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast

import android.view.ViewGroup
import android.widget.TextView
import com.landetix.itvandroidsdk.Itv
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.NoCorrectAnswerFragment
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.OutOfTimeFragment
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.SuccessQuizFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BroadcastQuizTest {

    private fun quiz(phone: String): EntryActivity = Itv.open(1003).also {
        Itv.signUp(it, phone, "1234")
        Itv.await<BroadcastQuizFragment>(it)
    }

    /** Waits for [question] and taps [answer]. */
    private fun answer(entry: EntryActivity, question: String, answer: String) {
        val view = Itv.page(entry)!!.requireView()
        // Questions replace each other on the same page, so the wait is for this question's text,
        // not just for any question.
        Itv.idleUntil(question) { view.findViewById<TextView>(R.id.itvQuestionText).text.toString() == question }
        val answers = view.findViewById<ViewGroup>(R.id.itvQuestionAnswers)
        // Each answer row holds its own button. single() fails if no answer text matches, or if
        // more than one does.
        Itv.tap((0 until answers.childCount).map { answers.getChildAt(it).findViewById<TextView>(R.id.itvQuestionAnswerButton) }
            .single { it.text.toString() == answer })
    }

    /**
     * Reads a title from whatever page is current, so callers await the outcome page first.
     */
    private fun title(entry: EntryActivity, id: Int) = Itv.page(entry)!!.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun rightAnswersWin() {
        val entry = quiz("07700900301")
        answer(entry, "Who presents the show?", "The host")
        answer(entry, "How many judges are there?", "Four")
        Itv.await<SuccessQuizFragment>(entry)
        assertEquals("Well done!", title(entry, R.id.itvQuizSuccessTitle))
    }

    @Test
    fun wrongAnswersDoNot() {
        val entry = quiz("07700900302")
        answer(entry, "Who presents the show?", "The judge")
        answer(entry, "How many judges are there?", "Three")
        Itv.await<NoCorrectAnswerFragment>(entry)
        assertEquals("Not this time", title(entry, R.id.itvQuizNoCorrectTitle))
    }

    @Test
    fun theQuizRunsOutOfTime() {
        val entry = quiz("07700900303")
        answer(entry, "Who presents the show?", "The host")
        // Only the first question is answered. The out-of-time page comes as await moves the
        // looper clock 100 ms a step.
        Itv.await<OutOfTimeFragment>(entry)
        assertEquals("Out of time", title(entry, R.id.itvQuizTimeoutTitle))
    }
}
