/*
 * Displays one competition as a tile whose height is fixed to the same dimension the carousel uses
 * to compute its side padding. bind stores the competition and loads its first image with Glide
 * from the assets URL held in the config repository. A placeholder is shown when there is no image
 * source or when the load fails.
 */
package com.landetix.itvandroidsdk.ui.common.other

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.utilities.Assets
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import kotlinx.android.synthetic.main.view_other_competition.view.*

class OtherCompetitionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    // Resolved on first use through the application context, so the repository does not hold this
    // view's context.
    private val configRepository: ConfigRepository by lazy {
        RepositoryProvider.getConfigRepository(context.applicationContext)
    }

    // The init block reads this during construction, and the lazy delegate computes it at that
    // moment.
    private val tileSize by lazy { context.dpToPx(R.dimen.itv_other_competition_size) }

    var competition: Competition? = null

    init {
        inflate(context, R.layout.view_other_competition, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, tileSize)
    }

    fun bind(competition: Competition) {
        this.competition = competition

        // A missing image list entry, a null source or a blank source all become the placeholder,
        // and no request is made.
        val imageSource = competition.images.firstOrNull()?.source ?: ""
        if (imageSource.isBlank()) {
            itvOtherCompetitionImage.setImageResource(R.drawable.itv_placeholder)
            return
        }
        // Joins the configured assets base URL with the relative image source.
        val assetsImageUrl = Assets.getAssetFullPath(configRepository.assetsUrl, imageSource)

        Glide
            .with(this)
            .load(assetsImageUrl)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.itv_placeholder)
            )
            .into(itvOtherCompetitionImage)
    }
}
