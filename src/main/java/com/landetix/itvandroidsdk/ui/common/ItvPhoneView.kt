/*
 * Shows a phone number in a centered, wrapping flex row inflated from a layout and forwards taps
 * on the itvPhoneNotYou text to onNotYouClickListener.
 */
package com.landetix.itvandroidsdk.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.onClick

class ItvPhoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    var phone: String = ""
        set(value) {
            field = value
            // Every assignment writes through to the displayed text.
            findViewById<TextView>(R.id.itvPhoneValue).text = value
        }

    var onNotYouClickListener: () -> Unit = { }

    init {
        inflate(context, R.layout.view_itv_phone, this)

        // The lambda reads the listener property at tap time, so a listener assigned after
        // construction still receives clicks.
        findViewById<TextView>(R.id.itvPhoneNotYou).onClick {
            onNotYouClickListener()
        }

        justifyContent = JustifyContent.CENTER

        flexWrap = FlexWrap.WRAP
    }
}
