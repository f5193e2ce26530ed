/*
 * A vertical card view that inflates its own layout and fills it from a Competition: a title, a
 * promo ribbon with an optional description, and the first image. The image is loaded through
 * Glide from a path built from the configured assets URL, and a placeholder is shown when there is
 * no image or loading fails. Callers construct the card and then call bind. Every bind overwrites
 * each shown field, so the same card can be rebound to another competition.
 */
package com.landetix.itvandroidsdk.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.utilities.Assets
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import kotlinx.android.synthetic.main.view_itv_competition_card.view.*

class ItvCompetitionCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // Resolved on first use, which happens only when bind meets a non-blank image source, and
    // taken from the application context rather than the view's.
    private val configRepository: ConfigRepository by lazy { RepositoryProvider.getConfigRepository(context.applicationContext) }

    init {
        // The layout is attached to this card itself, so the synthetic view references used in
        // bind resolve to its children.
        inflate(context, R.layout.view_itv_competition_card, this)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
        // With clipping off, children may draw outside the card's bounds and padding.
        clipChildren = false
        clipToPadding = false
    }

    fun bind(competition: Competition) {
        // A null title gives a null text, which clears any title left from an earlier bind.
        itvCompetitionCardTitle.text = competition.displayTitle?.escapeHtml()
        val promoText = competition.promoText
        // The ribbon shows only when the promo text has non-whitespace characters; the text is set
        // even when it is hidden.
        itvCompetitionCardRibbon.visibleIf(promoText.isNotBlank())
        itvCompetitionCardRibbonText.text = promoText
        val promoDescription = competition.promoDescription
        itvCompetitionCardRibbonDescription.visibleIf(promoDescription.isNotBlank())
        itvCompetitionCardRibbonDescription.text = promoDescription
        // Only the first image is used; an empty list or a null source becomes an empty string and
        // takes the placeholder branch.
        val imageSource = competition.images.firstOrNull()?.source.orEmpty()
        if (imageSource.isNotBlank()) {
            // The request is tied to this view's lifecycle, and the DATA strategy caches the
            // downloaded source on disk.
            Glide.with(this)
                .load(Assets.getAssetFullPath(configRepository.assetsUrl, imageSource))
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(R.drawable.itv_placeholder)
                )
                .into(itvCompetitionCardImage)
        } else {
            itvCompetitionCardImage.setImageResource(R.drawable.itv_placeholder)
        }
    }
}
