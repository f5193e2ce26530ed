/*
 * Shows a sponsor's sponsorship text beside a switch and reports each switch change, with the
 * sponsor's id, to onSwitchChangeListener. Both sponsor and the listener are lateinit and read
 * inside the switch callback, so bind and the listener must be set before the switch can change.
 */
package com.landetix.itvandroidsdk.ui.common.form.sponsor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Sponsor
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml

import kotlinx.android.synthetic.main.view_sponsor_form_header.view.*

class SponsorFormHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var sponsor: Sponsor
    lateinit var onSwitchChangeListener: (sponsorId: Long, isChecked: Boolean) -> Unit

    init {
        orientation = HORIZONTAL
        clipChildren = false
        View.inflate(context, R.layout.view_sponsor_form_header, this)
        itvSponsorFormSwitch.setOnCheckedChangeListener { _, isChecked ->
            onSwitchChangeListener(sponsor.id, isChecked)
        }
    }

    fun bind(sponsor: Sponsor) {
        this.sponsor = sponsor
        itvSponsorFormSwitchText.text = sponsor.sponsorshipText.escapeHtml()
    }

    fun isChecked(): Boolean {
        return itvSponsorFormSwitch.isChecked
    }

    // Super is not called; only the switch stops taking clicks and changes.
    override fun setEnabled(enabled: Boolean) {
        itvSponsorFormSwitch.isClickable = enabled
        itvSponsorFormSwitch.isEnabled = enabled
    }
}
