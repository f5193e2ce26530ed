/*
 * Renders one payment bundle as a selectable card showing the entry count, optional free entries,
 * the price, a best-value badge, an entry-credit discount and a token reward. bind stores the
 * bundle and fills the views. It calls bindEntryCredits only when credits are positive and calls
 * bindTokens every time. setSelected then restyles the check mark, badges and token row without
 * touching the bound data.
 */
package com.landetix.itvandroidsdk.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.utilities.extensions.asBritishPounds
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.setStrikethroughText
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.visible
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import kotlinx.android.synthetic.main.view_itv_bundle.view.*
import kotlin.math.min

@SuppressLint("SetTextI18n")
class ItvBundleView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    // Set by bind; reading it before bind throws UninitializedPropertyAccessException.
    lateinit var bundle: PaymentBundle

    init {
        inflate(context, R.layout.view_itv_bundle, this)
    }

    private fun bindEntryCredits(entryCredits: Int, bundle: PaymentBundle) {
        itvBundleDiscountBadge.visible()
        itvBundleValueBadge.gone()

        // Credits can discount at most the paid entries: 5 credits on a bundle with 3 paid show 3,
        // and that count also picks the plural form.
        val discounted = min(entryCredits, bundle.paid)

        itvBundleDiscountBadge.text =
            context.resources.getQuantityString(
                R.plurals.text_ec_discount,
                discounted,
                discounted
            )

        itvBundleDiscountedValue.visible()
        // The full price stays visible but struck through, while itvBundleValue is overwritten
        // with the cost from getDiscountedCost, replacing the price bind set.
        itvBundleDiscountedValue.setStrikethroughText(bundle.cost.asBritishPounds(2))

        itvBundleValue.text =
            bundle.getDiscountedCost(
                entryCredits
            )
                .asBritishPounds(2)
    }

    private fun bindTokens(
        bundle: PaymentBundle,
        awardingTokens: Boolean
    ) {
        // Hides the whole token row when tokens are not being awarded, and nothing else in this
        // method runs.
        if (!awardingTokens) {
            itvBundlesTokensLayout.gone()
            return
        }

        itvBundlesReceiveTokens.text = getTokensText(bundle)

        itvBundlesTokensBadge.visibleIf(bundle.tokens > 0L)
        itvBundlesTokensBadgeText.visibleIf(bundle.tokens > 0L)
        itvBundlesTokensBadgeText.text = "+${bundle.tokens}"

        // The info click handler is attached only for a positive token count, so a badge for zero
        // tokens stays hidden and gets no handler.
        if (bundle.tokens > 0L) {
            itvBundlesTokensBadge.onClick {
                val message = context.getString(
                    R.string.text_tokens_info,
                    bundle.tokens
                )
                showErrorSnackbar(
                    message,
                    0,
                    R.color.itv_main_color
                )
            }
        }
    }

    private fun getEntryText(bundle: PaymentBundle): String {
        val text = bundle.text ?: ""

        return when {

            // Bundle text that mentions Entry or Entries is shown as it is; null or any other text
            // falls back to the pluralised paid count, so paid 3 gives the plural form for 3.
            text.contains("Entry") || text.contains("Entries") -> text

            else -> {
                context.resources.getQuantityString(
                    R.plurals.plural_entries,
                    bundle.paid,
                    bundle.paid
                )
            }
        }
    }

    private fun getTokensText(bundle: PaymentBundle) = when {

        bundle.tokens > 0 -> context.getString(R.string.text_receive_tokens)

        else -> {
            context.getString(R.string.text_no_tokens)
        }
    }

    fun bind(bundle: PaymentBundle, isAwardingTokens: Boolean, entryCredits: Int) {
        this.bundle = bundle

        itvBundleEntries.text = getEntryText(bundle)

        // The free-entry text is set only when free is positive; with zero, that view's text is
        // left untouched.
        if (bundle.free > 0) {
            itvBundleFreeEntries.text =
                context.getString(R.string.text_plus_free_entries, bundle.free)
        }

        // The base price is set first so that bindEntryCredits, which runs afterwards, can replace
        // it with the discounted price.
        itvBundleValue.text = bundle.cost.asBritishPounds(2)
        itvBundleValueBadge.visibleIf(bundle.isBestValue)

        // Zero or negative credits leave the discount views as the layout defines them.
        if (entryCredits > 0) {
            bindEntryCredits(entryCredits, bundle)
        }

        bindTokens(bundle, isAwardingTokens)
    }

    // Only colours, backgrounds and the check mark change; the bound text and the badge visibility
    // stay as bind left them.
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        itvBundleCheck.visibleIf(selected)

        itvBundleDiscountBadge
            .setTextColor(
                ContextCompat.getColor(
                    context,
                    if (selected) {
                        R.color.itv_main_color
                    } else {
                        R.color.itv_orange
                    }
                )
            )

        itvBundleValueBadge
            .setBackgroundResource(
                if (selected) {
                    R.drawable.bg_bundle_best_value_selected
                } else {
                    R.drawable.bg_bundle_best_value
                }
            )

        itvBundlesTokensLayout
            .setBackgroundResource(
                if (selected) {
                    R.drawable.bg_tokens_receive_selected
                } else {
                    R.drawable.bg_tokens_receive_idle
                }
            )

        itvBundlesReceiveTokens
            .setTextColor(
                ContextCompat.getColor(
                    context,
                    if (selected) {
                        R.color.itv_main_color
                    } else {
                        R.color.itv_payments_bundle_text_color
                    }
                )
            )
    }
}
