/*
 * Shows a vertical, horizontally centered list of payment bundles and tracks which one the user
 * tapped. `bind` fills `itvBundlesContainer` with one `ItvBundleView` per bundle, and each view's
 * click goes to `onBundleSelected`. That method stores the bundle, notifies
 * `onBundleSelectedListener`, then restyles every child by comparing bundle ids.
 */
package com.landetix.itvandroidsdk.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import kotlinx.android.synthetic.main.view_itv_bundles.view.*

class ItvBundlesGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Stays uninitialized until the first tap, so reading it before any selection throws.
    lateinit var selectedBundle: PaymentBundle

    var onBundleSelectedListener: (PaymentBundle) -> Unit = {}

    init {
        inflate(context, R.layout.view_itv_bundles, this)

        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = generateDefaultLayoutParams()
    }

    internal fun onBundleSelected(bundle: PaymentBundle) {
        selectedBundle = bundle
        onBundleSelectedListener.invoke(selectedBundle)

        (0 until itvBundlesContainer.childCount).forEach {
            // The cast holds because `bind` adds only `ItvBundleView` children.
            val view = itvBundlesContainer.getChildAt(it) as ItvBundleView
            // Matching is by id, so bundles that share an id are all marked selected together.
            view.isSelected = view.bundle.id == selectedBundle.id
            val scale = if (view.isSelected) 1f else 0.9f
            view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }
    }

    fun bind(bundles: List<PaymentBundle>, isAwardingTokens: Boolean, entryCredits: Int) {
        // Clearing first makes a rebind replace the list, although `selectedBundle` keeps its old
        // value.
        itvBundlesContainer.removeAllViews()
        for (bundle in bundles) {
            ItvBundleView(context).apply {
                bind(bundle, isAwardingTokens, entryCredits)
                onClick { onBundleSelected(bundle) }
            }.let {
                itvBundlesContainer.addView(it)
            }
        }
    }

    // Each child has its own click handler, so the flag is passed down to every child view.
    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        (0 until itvBundlesContainer.childCount).forEach {
            itvBundlesContainer.getChildAt(it).isClickable = clickable
        }
    }

}
