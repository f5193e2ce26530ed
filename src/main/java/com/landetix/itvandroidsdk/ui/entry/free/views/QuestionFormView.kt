/*
 * A required multiple-choice question. bind shows the escaped question text and adds one themed
 * radio button per answer to the answers container. Each button is tagged with its 1-based
 * position, which getAnswerText turns into an answer key. validate passes when any button is
 * checked; otherwise it shows the required message and shakes the view.
 */
package com.landetix.itvandroidsdk.ui.entry.free.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.CompetitionQuestion
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.shake
import com.landetix.itvandroidsdk.utilities.extensions.visible
import kotlinx.android.synthetic.main.view_question_form.view.*

class QuestionFormView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_question_form, this)
        orientation = VERTICAL
        clipChildren = false
    }

    private fun clearErrors() {
        itvQuestionFormError.gone()
    }

    private fun setQuestionAnswers(answersList: List<String>) {
        answersList.forEachIndexed { index, answer ->
            val wrapper = ContextThemeWrapper(context, R.style.ItvRadioButton)
            AppCompatRadioButton(wrapper).apply {
                // Tags are 1-based: the first answer gets tag 1, so selecting it makes
                // getAnswerText return "question_answer_1".
                tag = index + 1
                val answerText = answer.escapeHtml()
                text = answerText
                setTextColor(ContextCompat.getColor(this.context, R.color.itv_form_field_radio_text_color))
                setPadding(0, 0, 0, this.context.dpToPx(1f).toInt())
                typeface = ResourcesCompat.getFont(this.context, R.font.font_regular)
                this@QuestionFormView.itvQuestionFormAnswers.addView(this)
            }
        }
    }

    private fun showRequiredError() {
        itvQuestionFormError.visible()
        itvQuestionFormError.setText(R.string.text_answer_required)
        shake()
    }

    fun bind(question: CompetitionQuestion) {
        itvQuestionFormText.text = question.questionText.escapeHtml()
        setQuestionAnswers(question.questionAnswers)
    }

    fun getAnswerText(): String? {
        for (index in 0 until itvQuestionFormAnswers.childCount) {
            // The cast assumes every child of the answers container is an AppCompatRadioButton;
            // any other kind of child throws ClassCastException. The first checked button found
            // decides the result.
            val button = itvQuestionFormAnswers.getChildAt(index) as AppCompatRadioButton
            if (button.isChecked) {
                return "question_answer_${button.tag}"
            }
        }
        return null
    }

    fun validate(): Boolean {
        clearErrors()
        for (index in 0 until itvQuestionFormAnswers.childCount) {
            val button = itvQuestionFormAnswers.getChildAt(index) as AppCompatRadioButton
            if (button.isChecked) {
                return true
            }
        }
        // Reached only when no button is checked, which includes the case where no answers were
        // bound.
        showRequiredError()
        return false
    }
}
