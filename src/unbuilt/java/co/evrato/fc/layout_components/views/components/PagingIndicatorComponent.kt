/*
 * Wraps a PageIndicatorView dot indicator in a ConstraintLayout that centres it with small margins
 * and gives it a themed background and dot colours. All setup happens in the constructor: the
 * child is added and constrained, the appearance sets clipping, elevation and a background source,
 * and then the dots' size, slide animation and colours are set. setViewPager binds the dots to a
 * pager, or hides the whole component when there is none. Element data is ignored, and a gradient
 * background is redrawn as a bitmap whenever the size becomes non-zero.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager

import co.evrato.fc.layout_components.Constants
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.GradientModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.ColourModel
import co.evrato.fc.layout_components.tools.DimensionsHelper
import co.evrato.fc.layout_components.tools.DownloadHelper
import co.evrato.fc.layout_components.tools.GradientBitmapProvider
import co.evrato.fc.layout_components.views.misc.CustomOutlineProvider

import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class PagingIndicatorComponent(context: Context, appearance: AppearanceModel?, inactiveColour: ColourModel?, activeColour: ColourModel?) : ConstraintLayout(context), BaseComponentInterface {
    
    /**
     * Filled by initAppearance when the appearance has a gradient, and consumed by onSizeChanged.
     */
    var backgroundGradient : GradientModel? = null

    private val pageIndicatorView = PageIndicatorView(context)

    /**
     * Callback for remote backgrounds. Failures are ignored, and a loaded bitmap is posted so it
     * is applied on the UI thread.
     */
    private val backgroundTarget = object: Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

        override fun onBitmapFailed(errorDrawable: Drawable?) {}

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            post {
                background = BitmapDrawable(resources, bitmap)
            }
        }
    }

    companion object {
        /**
         * Passed as both the indicator's radius and its padding, so the two always share one
         * value.
         */
        const val RADIUS = 4
    }

    init {
        pageIndicatorView.run {
            id = View.generateViewId()
            // WRAP_CONTENT lets the dots decide the indicator's size, and the constraints below
            // centre it.
            addView(this, 0, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // Binding all four edges to the parent centres the indicator both ways. The margins (8dp
        // at the sides, 4dp at top and bottom) keep the component that much larger than the dots
        // when it wraps its content.
        ConstraintSet().run {
            clone(this@PagingIndicatorComponent)
            connect(pageIndicatorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(pageIndicatorView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(pageIndicatorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(pageIndicatorView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            setMargin(pageIndicatorView.id, ConstraintSet.START, DimensionsHelper.toDP(resources, 8))
            setMargin(pageIndicatorView.id, ConstraintSet.END, DimensionsHelper.toDP(resources, 8))
            setMargin(pageIndicatorView.id, ConstraintSet.TOP, DimensionsHelper.toDP(resources, 4))
            setMargin(pageIndicatorView.id, ConstraintSet.BOTTOM, DimensionsHelper.toDP(resources, 4))
            applyTo(this@PagingIndicatorComponent)
        }

        // Dot colours are set only when given; otherwise the library's own colours remain.
        initAppearance(appearance)
        pageIndicatorView.run {
            radius = RADIUS
            padding = RADIUS
            setAnimationType(AnimationType.SLIDE)
            activeColour?.run {
                selectedColor = color
            }
            inactiveColour?.run {
                unselectedColor = color
            }

        }
    }

    /**
     * Picks one background source in order: gradient, then colour when there is no image name,
     * then a bundled asset, and finally a Picasso download. A null appearance changes nothing.
     */
    private fun initAppearance(appearance: AppearanceModel?) {
        appearance?.run {
            val appearanceCornerRadius = toDP(this.cornerRadius)
            clipToOutline = true
            outlineProvider = CustomOutlineProvider(appearanceCornerRadius.toFloat(), capsuled)
            // A positive shadow offset selects the fixed default elevation; anything else removes
            // the shadow.
            elevation = if (this.shadowVerticalOffset > 0 || this.shadowVerticalOffset > 0) {
                toDP(Constants.DEFAULT_ELEVATION).toFloat()
            } else {
                0f
            }
            when {
                this.backgroundGradient != null -> {
                    this@PagingIndicatorComponent.backgroundGradient = this.backgroundGradient
                }
                this.backgroundImage.isNullOrEmpty() -> {
                    this.backgroundColour?.run {
                        setBackgroundColor(color)
                    }
                }
                else -> {
                    DownloadHelper.loadBitmapFromAssets(context, this.backgroundImage!!)?.run {
                        background = BitmapDrawable(resources, this)
                    } ?: kotlin.run {
                        // Keeps the weakly held Picasso target alive until the download completes.
                        setTag(backgroundTarget)
                        Picasso.with(context).load(DownloadHelper.fixUrl(this.backgroundImage!!)).into(backgroundTarget)
                    }
                }
            }
        }
    }

    private fun toDP(value: Int): Int {
        return DimensionsHelper.toDP(resources, value)
    }

    /**
     * Intentionally empty: the indicator's content comes only from setViewPager.
     */
    override fun setElementData(elementDataModel: ElementDataModel) {    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A local copy of the mutable property allows the null check to smart-cast it.
        val backgroundGradient = backgroundGradient
        if (w != 0 && h != 0 && backgroundGradient != null) {
            val bitmap = GradientBitmapProvider.getBitmap(w, h, backgroundGradient.type, backgroundGradient.startX, backgroundGradient.startY, backgroundGradient.endX, backgroundGradient.endY, backgroundGradient.colors)
            background = BitmapDrawable(resources, bitmap)
        }
    }

    /**
     * A non-null pager makes the component visible and lets the dots follow its pages. A null
     * pager hides the whole component with GONE.
     */
    fun setViewPager(viewPager: ViewPager?) {
        viewPager?.run {
            // Inside run the receiver is the ViewPager, so the qualifier is needed to change the
            // component's visibility rather than the pager's.
            this@PagingIndicatorComponent.visibility = View.VISIBLE
            pageIndicatorView.setViewPager(viewPager)
        } ?: kotlin.run {
            // kotlin.run has no receiver, so visibility here refers to this component.
            visibility = View.GONE
        }
    }
}
