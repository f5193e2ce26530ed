/*
 * Shows one quiz answer as a button whose text is the answer's text after escapeHtml, keeping the
 * bound answer and forwarding click listeners to that button.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.quiz

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Answer
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml

internal class ItvAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var answer: Answer? = null

    init {
        inflate(context, R.layout.view_itv_question_answer, this)
        // Turning off clipping lets the inflated child draw beyond this container's bounds.
        clipChildren = false
    }

    fun bind(answer: Answer) {
        this.answer = answer
        // The button is looked up on each call, so the same view can be rebound to a different
        // answer.
        val answerButton: AppCompatButton = findViewById(R.id.itvQuestionAnswerButton)
        answerButton.text = answer.answerText.escapeHtml()
    }

    // Clicks are handled by the inner answer button rather than the container
    override fun setOnClickListener(l: OnClickListener?) {
        findViewById<View>(R.id.itvQuestionAnswerButton).setOnClickListener(l)
    }
}
