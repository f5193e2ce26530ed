/*
 * Lays out one row model as a horizontal LinearLayout holding one ComponentContainerView per
 * component, each given weight 1, and gathers their inner component views into componentViews.
 * Padding and spacing are stored separately, and both setters rebuild the real padding from the
 * two, with spacing adding only to the bottom edge.
 */
package co.evrato.fc.layout_components.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.RowModel
import co.evrato.fc.layout_components.tools.DimensionsHelper

class LayoutRowView(context: Context): LinearLayout(context) {
    /**
     * Set only by the secondary constructor; a row built with the primary constructor alone throws
     * on any read of stickyBottom.
     */
    lateinit var rowModel: RowModel
    private var paddings: Int = 0
    private var spacings: Int = 0
    val componentViews = ArrayList<View>()

    val stickyBottom: Boolean
        get() = this.rowModel.stickyBottom

    fun setPadding(padding: Int){
        this.paddings = padding
        setSpacing()
    }

    fun setSpacing(spacing: Int) {
        this.spacings = spacing
        setSpacing()
    }

    constructor(context: Context, rowModel: RowModel, elementData: ElementDataModel): this(context) {

        val params = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        this.layoutParams = params
        this.orientation = HORIZONTAL

        this.rowModel = rowModel

        // Setup components
        this.rowModel.components?.forEach { componentModel ->
            val componentContainer = ComponentContainerView(context, componentModel, elementData)
            addView(componentContainer, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            componentViews.add(componentContainer.component)
        }
    }

    /**
     * Rebuilds padding from both stored values: padding 8 and spacing 4 give toDP(8) on the left,
     * top and right and toDP(12) at the bottom.
     */
    fun setSpacing() {
        val leftPadding = DimensionsHelper.toDP(resources, paddings)
        val topPadding = DimensionsHelper.toDP(resources, paddings)
        val rightPadding = DimensionsHelper.toDP(resources, paddings)
        val bottomPadding = DimensionsHelper.toDP(resources, paddings + spacings)
        this.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
        requestLayout()
    }
}
