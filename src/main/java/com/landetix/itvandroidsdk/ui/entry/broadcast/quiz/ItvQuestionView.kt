/*
 * Shows one quiz question with its answer rows and animates the move from one question to the
 * next. The first animateNextQuestion call binds and fades in at once. Later calls disable the
 * answers, slide the old content left while fading it out, and rebind and slide in from the right
 * only in the end action. Each answer row's click passes the current question and that answer to
 * onAnswerSelectedListener. setEnabled reaches only the answer rows, so they stay unclickable
 * through the outgoing animation.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.quiz

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Answer
import com.landetix.itvandroidsdk.data.model.Question
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import kotlinx.android.synthetic.main.view_itv_question.view.*

internal class ItvQuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private lateinit var question: Question
    // Defaults to a no-op, so clicks before a listener is assigned do nothing.
    var onAnswerSelectedListener: (Question, Answer) -> Unit = { _, _ -> }

    // Slide distance of 30dp converted to pixels, computed on first use from the context.
    private val translation by lazy { context.dpToPx(30F) }

    init {
        inflate(context, R.layout.view_itv_question, this)
        orientation = VERTICAL
    }

    private fun bindAnswers(answers: List<Answer>) {
        itvQuestionAnswers.removeAllViews()
        answers.forEach { answer ->
            val answerView = ItvAnswerView(context)
            answerView.bind(answer)
            answerView.setOnClickListener {
                // Reads the question field at click time, which bind sets before building these
                // rows.
                onAnswerSelectedListener.invoke(question, answer)
            }
            itvQuestionAnswers.addView(answerView)
        }
    }

    private fun fadeQuestionIn() {
        itvQuestionText.apply {
            translationX = translation
        }

        itvQuestionAnswers.apply {
            translationX = translation
        }

        itvQuestionText.apply {
            alpha = 0F
        }

        itvQuestionAnswers.apply {
            alpha = 0F
        }

        itvQuestionText.animate()
            .alpha(1F)
            .translationX(0F)
            .start()

        itvQuestionAnswers.animate()
            .alpha(1F)
            .translationX(0F)
            .start()

        // Rows become clickable as soon as the fade-in starts, without waiting for it to end.
        isEnabled = true
    }

    fun animateNextQuestion(question: Question) {
        // Tells whether any question has been bound yet, so the first one skips the fade-out.
        if (!this::question.isInitialized) {
            bind(question)
            fadeQuestionIn()
        } else {
            isEnabled = false

            itvQuestionText.animate()
                .alpha(0F)
                .translationX(-translation)
                .start()

            itvQuestionAnswers.animate()
                .alpha(0F)
                .translationX(-translation)
                .withEndAction {
                    bind(question)
                    fadeQuestionIn()
                }
                .start()
        }
    }

    fun bind(question: Question) {
        this.question = question

        itvQuestionText.text = question.questionText.escapeHtml()
        bindAnswers(question.answers)
    }

    // Only toggles the answer views; the container itself is left as is
    override fun setEnabled(enabled: Boolean) {
        with(itvQuestionAnswers) {
            (0 until childCount).forEach {
                val child = getChildAt(it)
                // Clickable is reset together with enabled so disabled rows also stop taking
                // touches.
                child.isEnabled = enabled
                child.isClickable = enabled
            }
        }
    }
}
