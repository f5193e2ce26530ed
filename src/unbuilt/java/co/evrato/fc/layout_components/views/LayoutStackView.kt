/*
 * Builds a stack view from a StackModel: background rows and overlay gradients fill a FrameLayout
 * behind, content rows chain vertically in an inner ConstraintLayout, and a non-empty header
 * becomes a separate row in headerView. When background rows exist, the content container is
 * pinned to the background frame so the stack's size follows the background, and stickyBottom rows
 * stack up from its bottom. Every row's component views are collected into componentViews. The
 * background comes from a gradient, image or colour, and a gradient is redrawn on each size
 * change.
 */
package co.evrato.fc.layout_components.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.GradientModel
import co.evrato.fc.layout_components.models.RowModel
import co.evrato.fc.layout_components.models.StackModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.tools.DimensionsHelper
import co.evrato.fc.layout_components.tools.DownloadHelper
import co.evrato.fc.layout_components.tools.GradientBitmapProvider
import co.evrato.fc.layout_components.views.components.GradientComponent
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class LayoutStackView(context: Context): ConstraintLayout(context) {
    /**
     * Inner layout holding the content rows; setPadding and updateHeaderViewMargin act on it
     * rather than on the stack itself.
     */
    private val containerView = ConstraintLayout(context)
    private lateinit var stackDataModel: StackModel
    private var backgroundGradient: GradientModel? = null
    /**
     * Set only when the header list is non-empty, and never added as a child in this class.
     */
    var headerView: LayoutRowView? = null
    private lateinit var elementDataModel: ElementDataModel
    /**
     * Child 0, stacking background rows and overlay gradients; in size-limited mode its height
     * sets the stack's height.
     */
    private val backgroundContainer = FrameLayout(context)

    val componentViews = ArrayList<View>()

    constructor(context: Context, stackModel: StackModel, elementData: ElementDataModel): this(context) {
        // Must be assigned before initMainViews, which reads stackDataModel.background through
        // isViewSizeLimited; reading the lateinit any earlier would throw.
        this.stackDataModel = stackModel
        this.elementDataModel = elementData

        initMainViews()

        stackDataModel.background.forEach { row ->
            val component = RowModel("background", false, arrayListOf(row))
            val backgroundView = LayoutRowView(context, component, elementDataModel)
            backgroundContainer.addView(backgroundView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

            // Added once per background row, right after it, so entries A and B give the drawing
            // order A, gradient, B, gradient, with later children on top.
            stackModel.overlayGradient?.let {
                val gradientView = GradientComponent(context, it)
                backgroundContainer.addView(gradientView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            componentViews.addAll(backgroundView.componentViews)
        }

        val layoutRows = ArrayList<LayoutRowView>()

        stackModel.contents.forEach {
            val layoutRowView = LayoutRowView(context, it, elementData)
            layoutRows.add(layoutRowView)
        }

        // Set spacing below every row except the last one
        for (ii in layoutRows.indices) {
            val layoutRow = layoutRows[ii]
            // The last content row gets no spacing, so with three rows only the first two add it
            // to their bottom padding.
            if (ii == layoutRows.size - 1) {
                continue
            }
            layoutRow.setSpacing(stackDataModel.spacing)
        }

        addViews(layoutRows)

        setPadding(stackDataModel.padding)

        stackDataModel.header?.let {
            if (it.isNotEmpty()) {
                val model = RowModel("header", false, stackDataModel.header)
                headerView = LayoutRowView(context, model, elementData)
                componentViews.addAll(headerView!!.componentViews)
            }
        }

        // Set appearance
        initAppearance(this.stackDataModel.appearance)
    }

    /**
     * Adds rows to containerView one at a time, each time cloning its constraints, linking the new
     * row and applying them back. Each row gets width 0 tied to both parent sides, so it spans the
     * container. With background rows, non-sticky rows chain down from the top and stickyBottom
     * rows chain up from the bottom.
     */
    private fun addViews(views: ArrayList<LayoutRowView>) {
        if (!isViewSizeLimited()) {
            // Don't limit View's height and don't align anything
            views.forEach { view ->
                val index = containerView.childCount

                // Assigned before cloning, since ConstraintSet.clone fails when any child lacks an
                // id.
                view.id = View.generateViewId()
                containerView.addView(view, index, LayoutParams(0, LayoutParams.WRAP_CONTENT))

                ConstraintSet().apply {
                    clone(containerView)

                    // The first child anchors to the parent top; each later one anchors to the
                    // bottom of the previous child.
                    connect(view.id, ConstraintSet.TOP, if (index == 0) ConstraintSet.PARENT_ID
                    else containerView.getChildAt(index - 1).id, if (index == 0) ConstraintSet.TOP
                    else ConstraintSet.BOTTOM)
                    connect(view.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

                    applyTo(containerView)
                }

                componentViews.addAll(view.componentViews)
            }
        } else {
            val topAlignedViews = getAlignedRows(views, true)
            val bottomAlignedViews = getAlignedRows(views, false)

            // Align top-most views
            topAlignedViews.forEach { view ->
                val index = containerView.childCount

                view.id = View.generateViewId()
                containerView.addView(view, index, LayoutParams(0, LayoutParams.WRAP_CONTENT))

                ConstraintSet().apply {
                    clone(containerView)

                    connect(view.id, ConstraintSet.TOP, if (index == 0) ConstraintSet.PARENT_ID
                    else containerView.getChildAt(index - 1).id, if (index == 0) ConstraintSet.TOP
                    else ConstraintSet.BOTTOM)
                    connect(view.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

                    applyTo(containerView)
                }

                componentViews.addAll(view.componentViews)
            }

            // Align bottom-most views in reverse order
            for (ii in bottomAlignedViews.indices) {
                // Reversed so the last sticky row lands at the parent bottom and each next one
                // sits above it; rows A then B end with A above B.
                val view = bottomAlignedViews.asReversed()[ii]
                val index = containerView.childCount

                view.id = View.generateViewId()
                containerView.addView(view, index, LayoutParams(0, LayoutParams.WRAP_CONTENT))

                ConstraintSet().apply {
                    clone(containerView)

                    // Tests ii, not index, because top-aligned rows may already occupy the lower
                    // indices, which leaves index non-zero for the first bottom row.
                    connect(view.id, ConstraintSet.BOTTOM, if (ii == 0) ConstraintSet.PARENT_ID
                    else containerView.getChildAt(index - 1).id, if (ii == 0) ConstraintSet.BOTTOM
                    else ConstraintSet.TOP)
                    connect(view.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

                    applyTo(containerView)
                }

                componentViews.addAll(view.componentViews)
            }
        }
    }

    /**
     * Filters by stickyBottom and keeps order: true returns the non-sticky rows and false the
     * sticky ones, so the two calls cover every row once.
     */
    private fun getAlignedRows(views: ArrayList<LayoutRowView>, topAligned: Boolean): ArrayList<LayoutRowView> {
        val ret = ArrayList<LayoutRowView>()
        for (view in views) {
            if (topAligned) {
                if (!view.stickyBottom) {
                    ret.add(view)
                }
            } else {
                if (view.stickyBottom) {
                    ret.add(view)
                }
            }
        }
        return ret
    }

    /**
     * Applies only the first source that is set, in the order gradient, image, colour; a null
     * appearance changes nothing. The gradient is only stored here, because its bitmap needs the
     * view's size and is drawn in onSizeChanged.
     */
    private fun initAppearance(appearance: AppearanceModel?) {
        appearance?.let {
            if (it.backgroundGradient != null) {
                this.backgroundGradient = it.backgroundGradient
            } else if (it.backgroundImage != null && it.backgroundImage?.length != 0) {
                // A bundled asset is tried first; only when that yields no bitmap is the image
                // fetched through Picasso.
                val bitmap = DownloadHelper.loadBitmapFromAssets(context, it.backgroundImage!!)
                if (bitmap != null) {
                    this.background = BitmapDrawable(resources, bitmap)
                } else {
                    // Picasso holds a Target only weakly, so storing it as the tag keeps it alive
                    // until the load finishes.
                    this.tag = backgroundTarget
                    Picasso.with(context).load(DownloadHelper.fixUrl(it.backgroundImage!!)).into(backgroundTarget)
                }
            } else if (it.backgroundColour != null) {
                it.backgroundColour?.color?.let {
                    this.setBackgroundColor(it)
                }
            }
        }
    }

    /**
     * Initialised with the other properties before the secondary constructor body runs, so it
     * exists when initAppearance uses it. A failed load leaves the background unchanged.
     */
    private val backgroundTarget = object: Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            post {
                background = BitmapDrawable(resources, bitmap)
            }
        }

        override fun onBitmapFailed(errorDrawable: Drawable?) {
            // NOP
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            // NOP
        }
    }

    /**
     * Child order puts the background frame at 0 and the content at 1, so content draws above the
     * background. With background rows the container is MATCH_CONSTRAINT both ways and pinned to
     * all four frame edges; otherwise it wraps its content below the parent top.
     */
    private fun initMainViews() {
        // Setup view
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        backgroundContainer.id = View.generateViewId()
        addView(backgroundContainer, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        containerView.id = View.generateViewId()
        addView(containerView, 1, LayoutParams(LayoutParams.MATCH_CONSTRAINT,
            if (isViewSizeLimited()) LayoutParams.MATCH_CONSTRAINT else LayoutParams.WRAP_CONTENT))

        ConstraintSet().apply {
            clone(this@LayoutStackView)

            if (isViewSizeLimited()) {
                connect(containerView.id, ConstraintSet.TOP, backgroundContainer.id, ConstraintSet.TOP)
                connect(containerView.id, ConstraintSet.BOTTOM, backgroundContainer.id, ConstraintSet.BOTTOM)
                connect(containerView.id, ConstraintSet.START, backgroundContainer.id, ConstraintSet.START)
                connect(containerView.id, ConstraintSet.END, backgroundContainer.id, ConstraintSet.END)
            } else {
                connect(containerView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(containerView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(containerView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            }

            applyTo(this@LayoutStackView)
        }
    }

    private fun isViewSizeLimited() = stackDataModel.background.size > 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero sizes are skipped; each real size change rebuilds the gradient bitmap at the new
        // width and height and replaces any earlier background.
        if (w != 0 && h != 0) {
            backgroundGradient?.let {
                val bitmap = GradientBitmapProvider.getBitmap(
                    w, h, it.type, it.startX, it.startY,
                    it.endX, it.endY, it.colors)
                background = BitmapDrawable(resources, bitmap)
            }
        }
    }

    /**
     * Writes the value into the model and applies its dp conversion to all four sides of
     * containerView, not of the stack itself.
     */
    fun setPadding(paddingPt: Int) {
        stackDataModel.padding = paddingPt
        val leftPadding = DimensionsHelper.toDP(resources, stackDataModel.padding)
        val topPadding = DimensionsHelper.toDP(resources, stackDataModel.padding)
        val rightPadding = DimensionsHelper.toDP(resources, stackDataModel.padding)
        val bottomPadding = DimensionsHelper.toDP(resources, stackDataModel.padding)
        containerView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
    }

    fun setSpacing(spacingPt: Int) {
        stackDataModel.spacing = spacingPt
        setSpacing()
    }

    /**
     * Offsets containerView's top by headerMargin, used as pixels without dp conversion. The
     * margin is set both in the layout params and in the ConstraintSet, since applyTo rewrites the
     * params from the set.
     */
    fun updateHeaderViewMargin(headerMargin: Int) {
        (containerView.layoutParams as LayoutParams).topMargin = headerMargin
        ConstraintSet().apply {
            clone(this@LayoutStackView)

            setMargin(containerView.id, ConstraintSet.TOP, headerMargin)

            applyTo(this@LayoutStackView)
        }
    }

    /**
     * Reapplies stackDataModel.spacing to each LayoutRowView child of containerView except the
     * last in child order, which is left as it was.
     */
    fun setSpacing() {
        val childCount = containerView.childCount
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val view = containerView.getChildAt(index)
                if (view is LayoutRowView && index != (containerView.childCount - 1)) {
                    view.setSpacing(stackDataModel.spacing)
                }
            }
        }
        requestLayout()
    }
}
