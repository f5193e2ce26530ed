/*
 * Shows a dialog that the user can't dismiss, with the age-gate texts and a date field. Taps are
 * passed back through two callbacks: one opens a date chooser and one continues. The caller writes
 * the chosen date back through setDate, and that is what enables the continue button.
 */
package co.evrato.fancompanion.ui.agegate

import android.content.Context
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import co.evrato.fancompanion.R
import co.evrato.fancompanion.model.AgeGateDataModel
import co.evrato.fancompanion.ui.views.BaseAlertDialog

class ChoseDateAgeGateDialog constructor(
    context: Context,
    private val ageGateDataModel: AgeGateDataModel,
    private val onClickNext: () -> Unit,
    private val onClickShowDialog: () -> Unit
) : BaseAlertDialog(context) {

    /**
     * Null until onCreate runs, so any calls made before then leave the button untouched.
     */
    private var btnNext : AppCompatButton? = null

    /**
     * Also true when the date view isn't found, which keeps the continue button disabled.
     */
    fun isSetDateEmpty() : Boolean{
        return findViewById<AppCompatTextView>(R.id.tv_filed_enter_date)?.text.isNullOrEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.dialog_age_gate_chose_date)
        btnNext = findViewById(R.id.btn_continue_age_gate)
        // Starts disabled and is enabled only by setDate when the date text isn't empty.
        setStateBtnContinue(false)
        btnNext?.text = ageGateDataModel.acceptButtonText

        findViewById<AppCompatTextView>(R.id.tv_filed_enter_date)?.hint = ageGateDataModel.editTextLabelText
        findViewById<AppCompatTextView>(R.id.tv_age_gate_title)?.text = ageGateDataModel.title
        findViewById<AppCompatTextView>(R.id.tv_age_gate_main_info)?.text = ageGateDataModel.mainInfo
        findViewById<AppCompatTextView>(R.id.title_field_birthday)?.text = ageGateDataModel.birthdayDobLAbelText

        btnNext?.setOnClickListener {
            onClickNext()
        }

        // The date field only forwards the tap; this dialog never fills the field itself.
        findViewById<AppCompatTextView>(R.id.tv_filed_enter_date)?.setOnClickListener {
            onClickShowDialog()
        }
    }

    fun setDate(text: String?) {
        findViewById<AppCompatTextView>(R.id.tv_filed_enter_date)?.text = text
        // Passing null or "" disables the button again.
        setStateBtnContinue(!isSetDateEmpty())
    }

    fun setStateBtnContinue(isEnable: Boolean) {
        btnNext?.isEnabled = isEnable
    }

}
