/*
 * Builds a centred overlay panel with a title, a subtitle and two stacked buttons, styled from the
 * global theme and filled from an element data model. Construction first adds the four children
 * and wires their constraints. setElementData then sets the texts, wraps both click listeners so a
 * tap also hides the overlay, hands the model to the buttons, and applies typography and
 * background. The background is one of four sources: a gradient redrawn on size changes, a solid
 * colour, a bitmap from bundled assets, or an image downloaded through Picasso and applied through
 * the view's message queue.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import co.evrato.fc.layout_components.Constants
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.GlobalThemeModel
import co.evrato.fc.layout_components.models.GradientModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.DimensionsHelper
import co.evrato.fc.layout_components.tools.DownloadHelper
import co.evrato.fc.layout_components.tools.GradientBitmapProvider
import co.evrato.fc.layout_components.views.misc.CustomOutlineProvider

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class GuidanceOverlayComponent(context: Context, var dataModel: ElementDataModel, private val globalThemeModel: GlobalThemeModel) : ConstraintLayout(context), BaseComponentInterface {

    /**
     * Set by initAppearance only when the theme appearance has a gradient. Since onSizeChanged
     * renders it, the gradient appears at the next non-empty layout, not at the moment it is set.
     */
    var backgroundGradient : GradientModel? = null

    /**
     * Read once from the theme at construction. A null typography leaves that text view with its
     * default styling.
     */
    private var titleTypography: TypographyModel? = globalThemeModel.getGuidanceOverlayTitleTypography()
    private var subTitleTypography: TypographyModel?= globalThemeModel.getGuidanceOverlaySubtitleTypography()
    private var backgroundAppearance: AppearanceModel? = globalThemeModel.getGuidanceOverlayBackgroundAppearance()

    private val title = AppCompatTextView(context)
    private val subTitle = AppCompatTextView(context)

    /**
     * Both buttons later receive the same data model. They differ in their theme typography and
     * appearance, and the trailing flag is true only for the primary one.
     */
    private val primaryButton = TextButtonComponent(context, globalThemeModel.primaryButtonTypography, globalThemeModel.primaryButtonAppearance, true)
    private val secondaryButton = TextButtonComponent(context, globalThemeModel.secondaryButtonTypography, globalThemeModel.secondaryButtonAppearance, false)

    /**
     * Picasso callback for remote backgrounds. Placeholders and failures are ignored, so a failed
     * download leaves whatever background was already set.
     */
    private val backgroundTarget = object: Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

        override fun onBitmapFailed(errorDrawable: Drawable?) {}

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            // post queues the assignment on this view's message queue, so the background changes
            // on the UI thread after the current work.
            post {
                background = BitmapDrawable(resources, bitmap)
            }
        }
    }

    /**
     * initLayout adds and constrains the children once. setElementData then fills and styles them,
     * and it can be called again later with new data.
     */
    init {
        initLayout()
        setElementData(dataModel)
    }

    /**
     * Font and colour are applied only when present, so a missing one keeps the view's current
     * value. Size is always applied in scaled pixels: a size of 12 becomes 12sp.
     */
    private fun applyTypography(view: TextView, typography: TypographyModel) {
        typography.font?.getTypeface(context)?.run {
            view.setTypeface(this)
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, typography.size.toFloat())
        typography.colour?.run {
            view.setTextColor(color)
        }
    }

    /**
     * Sets rounded clipping, elevation and one background source, chosen in priority order:
     * gradient first, then colour when there is no image name, otherwise the image. For example,
     * an appearance with both a gradient and an image gets only the gradient. A null appearance
     * changes nothing.
     */
    private fun initAppearance(appearance: AppearanceModel?) {
        appearance?.run {
            // The theme gives the corner radius in dp; the outline provider needs pixels.
            val appearanceCornerRadius = toDP(this.cornerRadius)
            clipToOutline = true
            outlineProvider = CustomOutlineProvider(appearanceCornerRadius.toFloat(), capsuled)
            // A positive shadowVerticalOffset selects the fixed default elevation, not one derived
            // from the offset. Zero or a negative offset removes the shadow.
            elevation =
                if (this.shadowVerticalOffset > 0 || this.shadowVerticalOffset > 0) {
                    toDP(Constants.DEFAULT_ELEVATION).toFloat()
                } else {
                    0f
                }
            when {
                this.backgroundGradient != null -> {
                    // Only stored here; the bitmap is drawn in onSizeChanged once the view has a
                    // size.
                    this@GuidanceOverlayComponent.backgroundGradient = this.backgroundGradient
                }
                // With no image name, the colour is used if given. With neither, the background is
                // left as it was.
                this.backgroundImage.isNullOrEmpty() -> {
                    this.backgroundColour?.run {
                        setBackgroundColor(color)
                    }
                }
                else -> {
                    // The image name is tried first as a bundled asset. If that yields null, it is
                    // treated as a remote address and loaded asynchronously.
                    DownloadHelper.loadBitmapFromAssets(context, this.backgroundImage!!)?.run {
                        background = BitmapDrawable(resources, this)
                    } ?: kotlin.run {
                        // Picasso keeps targets only through weak references. Tagging the view
                        // with the target keeps it alive until the download finishes.
                        setTag(backgroundTarget)
                        Picasso.with(context).load(DownloadHelper.fixUrl(this.backgroundImage!!)).into(backgroundTarget)
                    }
                }
            }
        }
    }

    /**
     * A width of 0 in ConstraintLayout means match constraints. With start and end bound to the
     * parent, each child spans the width inside the 24dp side padding, while the buttons get a
     * fixed height.
     */
    private fun initLayout() {
        setPadding(toDP(24), 0, toDP(24), 0)
        title.run {
            id = View.generateViewId()
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            addView(this, 0, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        subTitle.run {
            id = View.generateViewId()
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            addView(this, 1, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        primaryButton.run {
            id = View.generateViewId()
            addView(this, 2, ConstraintLayout.LayoutParams(0, toDP(Constants.DEFAULT_BUTTON_HEIGHT)))
        }
        secondaryButton.run {
            id = View.generateViewId()
            addView(this, 3, ConstraintLayout.LayoutParams(0, toDP(Constants.DEFAULT_BUTTON_HEIGHT)))
        }

        // clone copies the current children's layout params before adding links. The two-way links
        // from the title down to the secondary button form a packed vertical chain bounded by the
        // parent's top and bottom. This centres the group vertically, with 32dp above the primary
        // button and 16dp above the secondary.
        ConstraintSet().run {
            clone(this@GuidanceOverlayComponent)
            setVerticalChainStyle(title.id, ConstraintSet.CHAIN_PACKED)
            connect(title.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(title.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(title.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(title.id, ConstraintSet.BOTTOM, subTitle.id, ConstraintSet.TOP)
            connect(subTitle.id, ConstraintSet.TOP, title.id, ConstraintSet.BOTTOM)
            connect(subTitle.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(subTitle.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(subTitle.id, ConstraintSet.BOTTOM, primaryButton.id, ConstraintSet.TOP)
            connect(primaryButton.id, ConstraintSet.TOP, subTitle.id, ConstraintSet.BOTTOM, toDP(32))
            connect(primaryButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(primaryButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(primaryButton.id, ConstraintSet.BOTTOM, secondaryButton.id, ConstraintSet.TOP)
            connect(secondaryButton.id, ConstraintSet.TOP, primaryButton.id, ConstraintSet.BOTTOM, toDP(16))
            connect(secondaryButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(secondaryButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(secondaryButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(this@GuidanceOverlayComponent)
        }
    }

    /**
     * Runs on every setElementData call, so typography and background are reapplied with each data
     * update.
     */
    private fun initParameters() {
        titleTypography?.run {
            applyTypography(title, this)
        }
        subTitleTypography?.run {
            applyTypography(subTitle, this)
        }
        initAppearance(backgroundAppearance)
    }

    /**
     * Converts a dp value to whole pixels using this view's resources.
     */
    private fun toDP(value: Int): Int {
        return DimensionsHelper.toDP(resources, value)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skipped at zero size and when no gradient was set. Otherwise a fresh bitmap for the new
        // size replaces any colour or image background.
        if (w != 0 && h != 0) {
            backgroundGradient?.let {
                val bitmap = GradientBitmapProvider.getBitmap(w, h, it.type, it.startX, it.startY, it.endX, it.endY, it.colors)
                background = BitmapDrawable(resources, bitmap)
            }
        }
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        if (dataModel != elementDataModel) {
            dataModel = elementDataModel
        }

        // let captures the listener currently stored, then a wrapper that hides the overlay before
        // forwarding the tap replaces it. A null original just hides. The wrapper is written into
        // the model before the buttons receive that model.
        dataModel.primaryClickListener.let { clickListener ->
            dataModel.primaryClickListener = OnClickListener {
                showGuidance(false)
                clickListener?.onClick(it)
            }
        }
        dataModel.secondaryClickListener.let { clickListener ->
            dataModel.secondaryClickListener = OnClickListener {
                showGuidance(false)
                clickListener?.onClick(it)
            }
        }

        title.text = dataModel.getGuidanceTitle()
        subTitle.text = dataModel.getGuidanceSubTitle()
        primaryButton.setElementData(dataModel)
        secondaryButton.setElementData(dataModel)

        initParameters()
    }

    /**
     * GONE removes the overlay from layout entirely. The wrapped button listeners call this with
     * false.
     */
    fun showGuidance(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.GONE
    }
}
