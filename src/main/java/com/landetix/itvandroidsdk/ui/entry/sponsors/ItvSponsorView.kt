/*
 * Renders one sponsor row from the view_itv_sponsor layout: a title, an HTML description with
 * tappable links, and an image loaded with Glide from the asset base URL. bind stores the sponsor
 * and sets the title, then hands off to bindDescription and bindImage. The image also opens the
 * sponsor link when one is set.
 */
package com.landetix.itvandroidsdk.ui.entry.sponsors

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.data.model.Sponsor
import com.landetix.itvandroidsdk.utilities.Assets
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.ifHandled
import com.landetix.itvandroidsdk.utilities.extensions.onClick

@SuppressLint("SetTextI18n")
class ItvSponsorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        // Passing this as root attaches the layout's children directly to this LinearLayout, which
        // is where the later findViewById calls look for them.
        inflate(context, R.layout.view_itv_sponsor, this)

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        orientation = VERTICAL
    }

    /**
     * Lazy, so the dp to px conversion runs once, on the first image load, and never for rows
     * without an image.
     */
    private val cornerRadius by lazy {
        context.dpToPx(R.dimen.itv_sponsor_image_corner_radius)
    }
    /**
     * Set in bind; reading it before bind throws UninitializedPropertyAccessException.
     */
    lateinit var sponsor: Sponsor

    private fun bindDescription(sponsor: Sponsor) {
        findViewById<TextView>(R.id.itvSponsorDescription).apply {
            // Without LinkMovementMethod, links in the parsed HTML would show but not respond to
            // taps.
            movementMethod = LinkMovementMethod.getInstance()
            // API 24 and up takes the flags overload; older versions only have the one-argument
            // form.
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(sponsor.content, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(sponsor.content)
            }
        }
    }

    private fun bindImage(sponsor: Sponsor, assetsUrl: String) {
        // With a blank link, no click handler is set on the image here.
        if (sponsor.link.isNotBlank()) {
            findViewById<ImageView>(R.id.itvSponsorImage).onClick {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.link))
                intent.ifHandled(context) {
                    context.startActivity(intent)
                    // The analytics event is logged only inside the block that starts the
                    // activity, right after startActivity.
                    ItvAnalytics.logSponsorLinkDisplayed(sponsor)
                }
            }
        }
        // Only the first image is used; no images, a null source or a blank source all hide the
        // image view.
        val image = sponsor.images.firstOrNull()
        val source = image?.source.orEmpty()
        if (source.isNotBlank()) {
            val imageUrl = Assets.getAssetFullPath(assetsUrl, source)
            // FitCenter runs before RoundedCorners, so corners are cut on the scaled bitmap;
            // DiskCacheStrategy.DATA caches the downloaded original, and a failed load shows
            // itv_placeholder.
            Glide.with(this)
                    .load(imageUrl)
                    .apply(RequestOptions()
                            .transforms(FitCenter(), RoundedCorners(cornerRadius))
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .error(R.drawable.itv_placeholder))
                    .into(findViewById<ImageView>(R.id.itvSponsorImage))
        } else {
            findViewById<ImageView>(R.id.itvSponsorImage).gone()
        }
    }

    fun bind(sponsor: Sponsor, assetsUrl: String) {
        this.sponsor = sponsor
        // The title goes through escapeHtml and is set as plain text, unlike the description,
        // which is parsed as HTML.
        findViewById<TextView>(R.id.itvSponsorTitle).text = sponsor.title.escapeHtml()
        bindDescription(sponsor)
        bindImage(sponsor, assetsUrl)
    }
}
