/*
 * A four-field passcode entry whose fields are inflated from a layout, with this view registered
 * as the single TextWatcher on every field. Each edit runs afterTextChanged, which moves focus,
 * marks filled fields as activated and reports to onPasscodeReadyListener whether all four are
 * filled. clear() detaches the watcher while it empties the fields, then reattaches it. setState
 * switches whether the fields accept focus and clicks.
 */
package com.landetix.itvandroidsdk.ui.common

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.utilities.ViewState
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.hideKeyboard

class ItvPasscodeInput @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), TextWatcher {

    /**
     * Resolved lazily because the fields exist only after inflate runs in init, and setupElevation
     * is the first caller to read this list, so inflate must stay ahead of it.
     */
    private val digits: List<EditText> by lazy {
        listOf<EditText>(
            findViewById(R.id.itvPasscodeDigit1),
            findViewById(R.id.itvPasscodeDigit2),
            findViewById(R.id.itvPasscodeDigit3),
            findViewById(R.id.itvPasscodeDigit4)
        )
    }

    val isSet: Boolean
        get() = digits.all { it.text.isNotBlank() }

    var onPasscodeReadyListener: (Boolean) -> Unit = { }

    init {
        inflate(context, R.layout.view_itv_passcode, this)
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        clipToPadding = false
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_normal)
        showDividers = SHOW_DIVIDER_MIDDLE
        setupElevation()
        setupWatchers()
    }

    private fun clearWatchers() {
        digits.forEach { digit ->
            digit.removeTextChangedListener(this)
        }
    }

    private fun setActivated() {
        digits.forEach { digit ->
            digit.isActivated = digit.text.isNotEmpty()
        }
    }

    private fun setupElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val elevation = context.dpToPx(R.dimen.space_tiny).toFloat()
            digits.forEach { digit ->
                ViewCompat.setElevation(digit, elevation)
            }
        }
    }

    private fun setupWatchers() {
        digits.forEach { digit ->
            digit.addTextChangedListener(this)
        }
    }

    override fun beforeTextChanged(
        charSequence: CharSequence?, start: Int, count: Int, after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable) {
        // Typing moves focus to the first empty digit, deleting moves it back to the last filled one
        if (editable.isNotEmpty()) {
            digits.firstOrNull { digit -> digit.text.isEmpty() }?.requestFocus()
        } else {
            digits.lastOrNull { digit -> digit.text.isNotEmpty() }?.requestFocus()
        }

        setActivated()

        // Readiness uses the activated flags just refreshed, so one character in each field counts
        // as ready, while isSet also rejects fields that hold only whitespace.
        if (digits.all { digit -> digit.isActivated }) {
            context.hideKeyboard(this)
            onPasscodeReadyListener(true)
        } else {
            onPasscodeReadyListener(false)
        }
    }

    fun clear() {
        // Without removing the watcher first, each setText("") would run afterTextChanged, shift
        // focus and report false to the listener once per field.
        clearWatchers()
        digits.forEach { digit ->
            digit.setText("")
        }
        setupWatchers()
        findViewById<EditText>(R.id.itvPasscodeDigit1).requestFocus()
    }

    val text: String
        get() {
            // Joins the fields in order, so digits 1, 2, empty, 4 give "124"; a length below four
            // therefore means some field is empty or the input is incomplete.
            var text: String = ""

            digits.forEach { digit ->
                text += digit.text
            }

            return text
        }

    fun setState(state: ViewState) {
        fun setDigitInputFocus(focus: Boolean) {
            digits.forEach { digit ->
                digit.isFocusable = focus
                digit.isFocusableInTouchMode = focus
                digit.isClickable = focus
            }
        }

        // LOADING blocks focus and taps on every field, IDLE and DISABLED both allow them again,
        // and any other state leaves the fields unchanged.
        when (state) {
            ViewState.IDLE -> setDigitInputFocus(true)
            ViewState.LOADING -> setDigitInputFocus(false)
            ViewState.DISABLED -> setDigitInputFocus(true)
            else -> {
            }
        }
    }
}
