/*
 * Builds a single-line, centred, padded text view styled from optional typography and appearance
 * models, and serves as the base for the label components. Defaults are applied first, then
 * typography, then appearance, so values from the models override the defaults. The background
 * comes from the first available of a gradient, an image or a plain colour. A gradient is only
 * stored here and is drawn in onSizeChanged once the real size is known. An image comes from
 * bundled assets or, failing that, from an asynchronous download.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import co.evrato.fc.layout_components.Constants
import co.evrato.fc.layout_components.models.GradientModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.DimensionsHelper
import co.evrato.fc.layout_components.tools.DownloadHelper
import co.evrato.fc.layout_components.tools.GradientBitmapProvider
import co.evrato.fc.layout_components.views.misc.CustomOutlineProvider
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

open class BaseTextLabelComponent(context: Context, typography: TypographyModel?, appearance: AppearanceModel?) :
    AppCompatTextView(context) {

    /**
     * Kept from the appearance model so onSizeChanged can redraw the gradient at every new size. A
     * null value means there is no gradient background.
     */
    private var backgroundGradient: GradientModel? = null

    /**
     * Held in a field and also in the view's tag, so the target stays strongly reachable while
     * Picasso downloads. The bitmap is applied through post on the view's thread. A failed load
     * leaves the background as it was.
     */
    private val backgroundTarget = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            this@BaseTextLabelComponent.post {
                background = BitmapDrawable(resources, bitmap)
            }
        }

        override fun onBitmapFailed(errorDrawable: Drawable?) {
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }

    init {
        id = View.generateViewId()
        initDefaultSettings()
        initTypography(typography)
        initAppearance(appearance)
    }

    private fun initDefaultSettings() {
        maxLines = 1
        gravity = Gravity.CENTER
        val padding = toDP(8)
        val paddingTB = toDP(4)
        setPadding(padding, paddingTB, padding, paddingTB)
    }

    private fun initTypography(typography: TypographyModel?) {
        typography?.let {
            it.font?.getTypeface(context)?.let { typeface ->
                setTypeface(typeface)
            }
            textSize = it.size.toFloat()

            it.colour?.let { textColour ->
                setTextColor(textColour.color)
            }
        }
    }

    private fun initAppearance(appearance: AppearanceModel?) {
        appearance?.let {
            val radius = toDP(it.cornerRadius).toFloat()

            // Clipping to the outline from CustomOutlineProvider makes the rounded shape cut the
            // background and the text, not just the shadow cast by elevation.
            this.clipToOutline = true
            this.outlineProvider = CustomOutlineProvider(radius, it.capsuled)

            // Any positive vertical shadow offset gives the fixed default elevation, so the offset
            // acts only as an on/off switch.
            elevation = if (appearance.shadowVerticalOffset > 0 || appearance.shadowVerticalOffset > 0) {
                toDP(Constants.DEFAULT_ELEVATION).toFloat()
            } else {
                0.0f
            }

            if (appearance.backgroundGradient != null) {
                backgroundGradient = appearance.backgroundGradient
            } else if (!appearance.backgroundImage.isNullOrEmpty()) {
                appearance.backgroundImage?.let { backgroundImageUrl ->

                    val bitmap = DownloadHelper.loadBitmapFromAssets(context, backgroundImageUrl)

                    if (bitmap != null) {
                        background = BitmapDrawable(resources, bitmap)
                    } else {
                        this.tag = backgroundTarget
                        Picasso.with(context).load(DownloadHelper.fixUrl(backgroundImageUrl))
                            .into(backgroundTarget)
                    }
                }
            } else {
                appearance.backgroundColour?.let { backgroundColour ->
                    setBackgroundColor(backgroundColour.color)
                }
            }
        }
    }

    /**
     * Rebuilds the gradient bitmap at the new size and skips the zero sizes reported before
     * layout. For example, a 200×48 label gets a 200×48 gradient.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (w != 0 && h != 0) {
            backgroundGradient?.let {
                val gradientBitmap = GradientBitmapProvider.getBitmap(
                    w,
                    h,
                    it.type,
                    it.startX, it.startY,
                    it.endX, it.endY,
                    it.colors
                )
                background = BitmapDrawable(resources, gradientBitmap)
            }
        }
    }

    private fun toDP(value: Int): Int {
        return DimensionsHelper.toDP(resources, value)
    }
}
