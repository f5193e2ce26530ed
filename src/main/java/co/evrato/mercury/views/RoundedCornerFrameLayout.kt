/*
 * Clips this frame layout and its children to a rounded rectangle, with the radius taken from the
 * rfl_radius attribute; each draw rebuilds the one reused Path from the current size.
 */
package co.evrato.mercury.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import co.evrato.mercury.R

class RoundedCornerFrameLayout : FrameLayout {

    private var cornerRadius = 10F

    private val path = Path()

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

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // The attribute is read as an integer, so the 10F default goes in as 10 and comes back
            // as a float.
            context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerFrameLayout).apply {
                this@RoundedCornerFrameLayout.cornerRadius =
                    getInteger(
                            R.styleable.RoundedCornerFrameLayout_rfl_radius,
                            this@RoundedCornerFrameLayout.cornerRadius.toInt()
                    ).toFloat()
                recycle()
            }
        }

        // Runs for every constructor: a ViewGroup starts with willNotDraw set, and Android can
        // then skip draw() and the clip below.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        val rect = RectF(0F, 0F, width.toFloat(), height.toFloat())
        path.reset()
        // Example: a 200x100 view with radius 10 gets four corner arcs of 10 pixels.
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.clipPath(path)
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
