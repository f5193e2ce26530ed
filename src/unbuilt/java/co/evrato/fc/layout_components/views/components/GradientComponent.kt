/*
 * Gives a FrameLayout a gradient background that is drawn as a bitmap at the view's exact pixel
 * size. The bitmap is rebuilt from gradientModel whenever the size changes to a non-zero width and
 * height.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout

import co.evrato.fc.layout_components.models.GradientModel
import co.evrato.fc.layout_components.tools.GradientBitmapProvider

class GradientComponent(context: Context, var gradientModel: GradientModel) : FrameLayout(context) {

    init {
        id = View.generateViewId()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero width or height occurs before the first layout or while the view is collapsed.
        // Skipping it avoids asking for a bitmap with no area and keeps the previous background.
        if (w != 0 && h != 0) {
            val bitmap = GradientBitmapProvider.getBitmap(
                w,
                h,
                gradientModel.type,
                gradientModel.startX,
                gradientModel.startY,
                gradientModel.endX,
                gradientModel.endY,
                gradientModel.colors
            )
            background = BitmapDrawable(resources, bitmap)
        }
    }
}
