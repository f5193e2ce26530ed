/*
 * Renders the entry-credits payment button by inflating its layout into itself on top of
 * ItvPaymentButton, with both availability flags starting true. Each setter stores its flag,
 * writes its own reason into the shared unavailable label, then calls setState, which swaps the
 * unavailable and pay-via labels and picks the background. The base class animates the view
 * returned by getGlowView.
 */
package com.landetix.itvandroidsdk.ui.common.payment

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import kotlin.jvm.JvmOverloads

class ItvEntryCreditsButton @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ItvPaymentButton(context, attrs, defStyleAttr) {

    private var isCmsAvailable: Boolean = false
    private var isEntriesAvailable: Boolean = false
    
    init {
        inflate(context, R.layout.view_itv_ec_button, this)

        // The flags become true without calling setState, so the inflated layout keeps its own
        // look until a setter runs.
        isCmsAvailable = true
        isEntriesAvailable = true
    }

    /**
     * Both setters funnel into this, so the last setter called decides the shown state and reason
     * text, whatever the other flag holds.
     */
    private fun setState(isAvailable: Boolean) {
        findViewById<TextView>(R.id.itvEcButtonUnavailable).visibleIf(!isAvailable)
        findViewById<TextView>(R.id.itvEcButtonPayVia).visibleIf(isAvailable)

        findViewById<LinearLayout>(R.id.itvEcButtonRoot).setBackgroundResource(
                if (isAvailable) {
                    R.drawable.selector_bg_ec_button
                } else {
                    R.drawable.bg_button_payment_unavailable
                })
    }

    override fun setCmsAvailable(value: Boolean) {
        isCmsAvailable = value
        findViewById<TextView>(R.id.itvEcButtonUnavailable).text = context.getString(R.string.text_currently_unavailable)
        setState(value)
    }

    override fun setEntriesAvailable(value: Boolean) {
        isEntriesAvailable = value
        findViewById<TextView>(R.id.itvEcButtonUnavailable).text = context.getString(R.string.text_max_entries_reached)
        setState(value)
    }

    override fun isCmsAvailable() = isCmsAvailable

    override fun isEntriesAvailable() = isEntriesAvailable

    override fun getGlowView(): ImageView = findViewById(R.id.itvPaymentButtonGlow)
}
