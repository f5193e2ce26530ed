/*
 * Clips an image view, drawable and background included, to a rounded rectangle whose radius
 * defaults to 18 and can be set through the riv_radius attribute. The radius is fixed once
 * construction finishes, and each draw rebuilds the shared Path from the current width and height.
 */
package co.evrato.mercury.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import co.evrato.mercury.R

class RoundedCornerImageView : AppCompatImageView {

    /**
     * the corner radius
     */
    private var cornerRadius = 18F

    /**
     * the path class in order to restrict the straight angles with an arc around the
     * whole view
     */
    private var path = Path()

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context) : super(context) {
        readAttributes(context, null)
    }

    /**
     * reading the attributes in order to apply the corner radius
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView)
                    .apply {
                        // The attribute is read as an integer, so the 18F default is passed as 18;
                        // without an attribute set the default stays.
                        cornerRadius = getInteger(
                                R.styleable.RoundedCornerImageView_riv_radius,
                                this@RoundedCornerImageView.cornerRadius.toInt()
                        ).toFloat()
                        recycle()
                    }
        }
    }

    override fun draw(canvas: Canvas) {
        val rect = RectF(0F, 0F, width.toFloat(), height.toFloat())
        // Resetting first keeps the previous frame's rectangle from being added again, and
        // clipping before super.draw limits everything drawn after it.
        path.reset()
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.clipPath(path)
        super.draw(canvas)
    }
}
