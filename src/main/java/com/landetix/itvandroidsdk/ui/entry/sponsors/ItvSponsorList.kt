/*
 * Vertical list that turns a list of sponsors into stacked ItvSponsorView rows, with the
 * divider_sponsors drawable drawn between rows.
 */
package com.landetix.itvandroidsdk.ui.entry.sponsors

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Sponsor

@SuppressLint("SetTextI18n")
class ItvSponsorList @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        // SHOW_DIVIDER_MIDDLE draws dividers only between children, so one sponsor shows none and
        // n sponsors show n-1.
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_sponsors)
    }

    fun bind(sponsors: List<Sponsor>, assetsUrl: String) {
        // Removing the old rows first makes bind replace the list rather than append to it; an
        // empty list leaves it empty, and rows keep the order of sponsors.
        removeAllViews()
        sponsors.forEach { sponsor ->
            ItvSponsorView(context).apply {
                bind(sponsor, assetsUrl)
                this@ItvSponsorList.addView(this)
            }
        }
    }
}
