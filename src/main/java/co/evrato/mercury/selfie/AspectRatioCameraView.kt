/*
 * Camera preview view that, after normal measuring, resizes one side to keep a fixed
 * width-to-height ratio. The ratio, an on/off switch and which side stays as measured come from
 * XML attributes. When an attribute is missing, the defaults are 9:16, enabled, and height.
 * onMeasure then derives the other side from the side it keeps.
 */
package co.evrato.mercury.selfie

import android.content.Context
import android.util.AttributeSet

import com.selfie.selfie.R

import io.fotoapparat.view.CameraView

class AspectRatioCameraView : CameraView {
    
    companion object {
        const val MEASUREMENT_WIDTH = 0
        const val MEASUREMENT_HEIGHT = 1
    }
    
    constructor(context: Context) : super(context)

    /**
     * Kotlin runs the property initializers below after the super call and before this body, so
     * the attribute values read here replace those defaults.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioCameraView)

        aspectRatio = typedArray.getFloat(
            R.styleable.AspectRatioCameraView_cam_aspectRatio,
            9f / 16f
        )
        aspectRatioEnabled = typedArray.getBoolean(
            R.styleable.AspectRatioCameraView_cam_aspectRatioEnabled,
            true
        )
        dominantMeasurement = typedArray.getInt(
            R.styleable.AspectRatioCameraView_cam_dominantMeasurement,
            MEASUREMENT_HEIGHT
        )

        typedArray.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioCameraView)

        aspectRatio = typedArray.getFloat(
            R.styleable.AspectRatioCameraView_cam_aspectRatio,
            9f / 16f
        )
        aspectRatioEnabled = typedArray.getBoolean(
            R.styleable.AspectRatioCameraView_cam_aspectRatioEnabled,
            true
        )
        dominantMeasurement = typedArray.getInt(
            R.styleable.AspectRatioCameraView_cam_dominantMeasurement,
            MEASUREMENT_HEIGHT
        )

        typedArray.recycle()
    }

    private var aspectRatio = 9f / 16f

    private var aspectRatioEnabled = true

    private var dominantMeasurement = MEASUREMENT_HEIGHT

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure must run first, since measuredWidth and measuredHeight read below are
        // the values it has just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (!aspectRatioEnabled) return

        val width: Int
        val height: Int

        // Only the two constants are accepted; any other integer from the attribute throws when
        // the view is measured.
        when (dominantMeasurement) {
            MEASUREMENT_WIDTH -> {
                width = measuredWidth
                // Example: width 1080 at 9/16 gives height 1920.
                height = (width / aspectRatio).toInt()
            }
            MEASUREMENT_HEIGHT -> {
                height = measuredHeight
                // Example: height 1920 at 9/16 gives width 1080; toInt truncates, so height 1000
                // gives 562.
                width = (height * aspectRatio).toInt()
            }
            else -> throw IllegalStateException("Unknown measurement with ID $dominantMeasurement")
        }

        setMeasuredDimension(width, height)
    }

}
