package co.evrato.fc.layout_components.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader

import co.evrato.fc.layout_components.models.appearance.GradientColorModel

/***
 * This class will generate bitmap with the desired linear or radial gradient
 */
object GradientBitmapProvider {

    /** @param width the width of desired bitmap
     * @param height the height of desired bitmap
     * @param startX the starting x point of the gradient, for example 0 for left ** REQUIRED **
     * @param endX the ending x point of the gradient, for example 1 for full width ** REQUIRED **
     * @param startY the starting y point of the gradient, for example 0 for top ** REQUIRED **
     * @param endY the ending y point of the gradient, for example 1 for full height ** REQUIRED **
     * @param colors the color list for the gradient, at least two colours ** REQUIRED **/
    private fun getLinearGradient(
        width: Int,
        height: Int,
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float, colors: ArrayList<GradientColorModel>
    ): Bitmap {
        val paint = Paint()
        // Start and end points are fractions of the bitmap size, e.g. 0 to 1 spans the full width.
        paint.shader = LinearGradient(
            width * startX,
            height * startY,
            width * endX,
            height * endY,
            colors.mapNotNull { it.color }.toIntArray(),
            null,
            Shader.TileMode.CLAMP
        )
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawRect(Rect(0, 0, width, height), paint) }
        return bitmap
    }

    /** @param width the width of desired bitmap
     * @param height the height of desired bitmap
     * @param startX the starting x point of the gradient, for example 0 for left ** REQUIRED **
     * @param endX the ending x point of the gradient, for example 1 for full width ** REQUIRED **
     * @param startY the starting y point of the gradient, for example 0 for top ** REQUIRED **
     * @param endY the ending y point of the gradient, for example 1 for full height ** REQUIRED **
     * @param colors the color list for the gradient, at least two colours ** REQUIRED **/
    private fun getRadialGradient(
        width: Int,
        height: Int,
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        colors: ArrayList<GradientColorModel>
    ): Bitmap {
        val paint = Paint()
        // Absolute spans along each axis; the larger one in pixels becomes the radius.
        val xDiff = maxOf(startX, endX) - minOf(startX, endX)
        val yDiff = maxOf(startY, endY) - minOf(startY, endY)
        paint.shader = (RadialGradient(
            startX * width,
            startY * height,
            maxOf(xDiff * width, yDiff * height),
            colors.mapNotNull { it.color }.toIntArray(),
            null,
            Shader.TileMode.CLAMP
        ))
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawRect(Rect(0, 0, width, height), paint) }
        return bitmap
    }

    /** @param width the width of desired bitmap
     * @param height the height of desired bitmap
     * @param type "linear" for a linear gradient, anything else for a radial one
     * @param startX the starting x point of the gradient, for example 0 for left ** REQUIRED **
     * @param endX the ending x point of the gradient, for example 1 for full width ** REQUIRED **
     * @param startY the starting y point of the gradient, for example 0 for top ** REQUIRED **
     * @param endY the ending y point of the gradient, for example 1 for full height ** REQUIRED **
     * @param colors the color list for the gradient, at least two colours ** REQUIRED **/
    fun getBitmap(
        width: Int,
        height: Int,
        type: String,
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float, colors: ArrayList<GradientColorModel>
    ): Bitmap {
        // The match is exact and case-sensitive; any other value, including "Linear", draws a
        // radial gradient.
        return if (type == "linear") {
            getLinearGradient(width, height, startX, startY, endX, endY, colors)
        } else {
            getRadialGradient(width, height, startX, startY, endX, endY, colors)
        }
    }
}
