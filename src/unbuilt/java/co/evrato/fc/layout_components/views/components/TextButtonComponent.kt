/*
 * Builds a single-line, centred text button inside a FrameLayout, styled by an optional
 * appearance: outline clipping with a corner radius or capsule shape, elevation, and one
 * background source. A gradient comes first, then an asset or remote image, then a plain colour.
 * The gradient and the border need the final size, so onSizeChanged draws them. setElementData
 * fills the text and click listener from the primary or secondary fields, chosen by isPrimary.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import co.evrato.fc.layout_components.Constants
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.GradientModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.DimensionsHelper
import co.evrato.fc.layout_components.tools.DownloadHelper
import co.evrato.fc.layout_components.tools.GradientBitmapProvider
import co.evrato.fc.layout_components.views.misc.CustomOutlineProvider

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class TextButtonComponent : FrameLayout, BaseComponentInterface {
    private var backgroundGradient: GradientModel? = null
    private val appearance: AppearanceModel?
    private val isPrimary: Boolean
    private val textView: AppCompatTextView


    /**
     * Kept in a field and in tag so the Picasso target stays referenced while the remote load
     * runs; a failed load leaves the current background, and a loaded bitmap is set through post.
     */
    private val backgroundTarget = object : Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

        override fun onBitmapFailed(errorDrawable: Drawable?) {}

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            post{
                background = BitmapDrawable(resources, bitmap)
            }
        }
    }


    constructor(context: Context, typography: TypographyModel?,
                appearance: AppearanceModel?,
                isPrimary: Boolean) : super(context) {

        this.appearance = appearance
        this.isPrimary = isPrimary
        textView = AppCompatTextView(context)

        id = View.generateViewId()

        addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        textView.maxLines = 1
        textView.gravity = Gravity.CENTER

        // Transparent until the appearance supplies a colour, image or gradient.
        setBackgroundColor(Color.TRANSPARENT)

        // Apply the default button height once layout params are available
        post{
            // The height is the default constant passed through toDP, and it replaces whatever
            // height the layout params held.
            layoutParams.height = toDP(Constants.DEFAULT_BUTTON_HEIGHT)
        }

        initTypography(typography)
        initAppearance(this.appearance)
    }


    private fun initAppearance(appearance: AppearanceModel?) {
        appearance?.let {
            clipToOutline = true
            outlineProvider = CustomOutlineProvider(it.cornerRadius, it.capsuled)

            // A positive vertical shadow offset gives the default elevation through toDP;
            // otherwise the button has none.
            elevation = if(it.shadowVerticalOffset > 0 || it.shadowVerticalOffset > 0)
                toDP(Constants.DEFAULT_ELEVATION).toFloat()
            else
                0f

            // The gradient is only stored here, because its bitmap needs the view's size and is
            // built in onSizeChanged.
            if(it.backgroundGradient != null) {
                backgroundGradient = it.backgroundGradient
            } else if(!it.backgroundImage.isNullOrEmpty()){
                // The asset is tried first, and a null bitmap falls back to loading the URL from
                // fixUrl with Picasso.
                val bitmap = DownloadHelper.loadBitmapFromAssets(context,
                        it.backgroundImage!!)

                if(bitmap != null) {
                    background = BitmapDrawable(resources, bitmap)
                } else {
                    tag = backgroundTarget
                    Picasso
                            .with(context)
                            .load(DownloadHelper.fixUrl(it.backgroundImage!!))
                            .into(backgroundTarget)
                }
            } else {
                it.backgroundColour?.let {
                    setBackgroundColor(it.color)
                }
            }


        }
    }


    private fun initTypography(typography: TypographyModel?) {
        typography?.let {
            typography.font?.getTypeface(context)?.let {
                textView.typeface = it
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, typography.size.toFloat())

            typography.colour?.let {
                textView.setTextColor(it.color)
            }
        }
    }


    private fun toDP(value: Int): Int {
        return DimensionsHelper.toDP(resources, value)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A zero width or height skips the gradient and border until a real size arrives.
        if(w == 0 || h == 0) {
            return
        }

        if(backgroundGradient != null) {
            // The gradient bitmap is rebuilt at the full width and height on every size change, so
            // it always fits.
            val bitmap = GradientBitmapProvider.getBitmap(w, h,
                    backgroundGradient!!.type,
                    backgroundGradient!!.startX,
                    backgroundGradient!!.startY,
                    backgroundGradient!!.endX,
                    backgroundGradient!!.endY,
                    backgroundGradient!!.colors)

            background = BitmapDrawable(resources, bitmap)
        }

        appearance?.let {
            // A capsuled button passes half its height to toDP, so a height of 40 gives toDP(20);
            // otherwise it uses cornerRadius.
            val radius: Float = toDP(if (it.capsuled) height / 2 else it.cornerRadius!!).toFloat()

            it.borderColour?.let {color ->
                if (it.borderSize > 0) {
                    // A border is drawn only with a colour and a positive size; it goes on the
                    // text view with a transparent fill, so the frame background shows through.
                    val borderDrawable = GradientDrawable()
                    borderDrawable.cornerRadius = radius
                    borderDrawable.setColor(Color.TRANSPARENT)
                    borderDrawable.setStroke(toDP(it.borderSize!!), color.color)
                    textView.background = borderDrawable

                }
            }
        }

    }


    override fun setElementData(elementDataModel: ElementDataModel) {
        // A null text for the chosen slot keeps the previous text.
        if (isPrimary) {
            elementDataModel.getPrimaryButtonText()?.let {
                textView.text = it
            }
        } else {
            elementDataModel.getSecondaryButtonText()?.let{
                textView.text = it
            }
        }

        // Replaces the click listener on each call with the primary or secondary one.
        setOnClickListener(if (isPrimary) elementDataModel.getPrimaryClickListener()
                            else elementDataModel.getSecondaryClickListener())
    }
}
