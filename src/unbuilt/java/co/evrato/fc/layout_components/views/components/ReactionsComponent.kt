/*
 * Shows a reaction toggle, an icon with a count beside it, taken from the supplied reaction sets
 * according to the element's reaction name. initLayout adds both child views once; initParameters
 * then runs from init and again on each setElementData. It sets visibility, lays out the pair, and
 * loads the reacted or unreacted icon and typography. A click flips the element's reacted flag,
 * adjusts the count stored in reactionResult under the set's name, and refreshes the view.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.ReactionModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.DimensionsHelper
import co.evrato.fc.layout_components.tools.DownloadHelper
import co.evrato.mercury.tools.NumberFormattingTools
import com.squareup.picasso.Picasso
import org.json.JSONObject

class ReactionsComponent(context: Context, private val reactionSets: ArrayList<ReactionModel>?, private var elementData: ElementDataModel) : ConstraintLayout(context), BaseComponentInterface {
    private val icon: ImageView = ImageView(context)
    /**
     * Besides showing the number, its tag holds the chosen set's name, which every count read and
     * write uses as the key into reactionResult.
     */
    private val count: AppCompatTextView = AppCompatTextView(context)

    private var reactionModel: ReactionModel? = null

    // Picks the reaction set from the "_1" / "_2" suffix of the reaction name
    private fun getReactionModel(reactionName: String?): ReactionModel? {
        if (reactionName == null || reactionName.isEmpty()) {
            return null
        }

        if (reactionSets != null) {
            // A single set serves every name; otherwise the name is searched anywhere for "_1"
            // (index 0) and then "_2" (index 1), and a name containing neither yields null.
            if (reactionSets.size == 1 || reactionName.contains("_1")) {
                return reactionSets[0]
            } else if (reactionName.contains("_2")) {
                return reactionSets[1]
            }
        }

        return null
    }

    /**
     * Reads the stored count under this set's key, treating a missing JSON object or a missing key
     * as 0.
     */
    private fun getReactionsResult(results: JSONObject?): Int {
        return if (results == null || !results.has(count.tag.toString())) {
            0
        } else {
            results.getInt(count.tag.toString())
        }
    }

    /**
     * Children must be added and given ids first, since initParameters clones this layout into a
     * ConstraintSet and connects by those ids.
     */
    init {
        initLayout()

        initParameters()
    }

    private fun initLayout() {
        icon.id = generateViewId()
        addView(icon, 0, LayoutParams(DimensionsHelper.toDP(resources, 32), DimensionsHelper.toDP(resources, 32)))

        count.id = generateViewId()
        addView(count, 1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun initParameters() {
        // The whole component is hidden when reactions are off or the name is null, empty or
        // contains "_none".
        val visible = elementData.reactionsEnabled && !(elementData.reactionName == null || elementData.reactionName?.isEmpty() == true || elementData.reactionName?.contains("_none") == true)

        visibility = if (visible) View.VISIBLE else View.GONE

        if (visible) {
            reactionModel = getReactionModel(elementData.reactionName)

            reactionModel?.let { reactionModel ->
                count.tag = reactionModel.name

                val constraintSet = ConstraintSet()
                constraintSet.clone(this)

                // The icon is centred vertically and pinned to the parent's start when iconLeft is
                // true, else its end; the count follows on the icon's far side with a 4 gap, e.g.
                // with iconLeft the count's start meets the icon's end.
                constraintSet.connect(icon.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(icon.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.connect(icon.id, if (reactionModel.iconLeft) ConstraintSet.START else ConstraintSet.END, ConstraintSet.PARENT_ID, if (reactionModel.iconLeft) ConstraintSet.START else ConstraintSet.END)

                constraintSet.connect(count.id, ConstraintSet.TOP, icon.id, ConstraintSet.TOP)
                constraintSet.connect(count.id, ConstraintSet.BOTTOM, icon.id, ConstraintSet.BOTTOM)
                constraintSet.connect(count.id, if (reactionModel.iconLeft) ConstraintSet.START else ConstraintSet.END, icon.id, if (reactionModel.iconLeft) ConstraintSet.END else ConstraintSet.START)
                constraintSet.setMargin(count.id, if (reactionModel.iconLeft) ConstraintSet.START else ConstraintSet.END, DimensionsHelper.toDP(resources, 4))

                constraintSet.applyTo(this)

                setCount(elementData.reactionResult)

                val iconUrl = if (elementData.reacted) reactionModel.selectedIcon else reactionModel.unselectedIcon

                iconUrl?.let {
                    // A bundled asset is tried first; only when that returns null is the image
                    // fetched through Picasso from the adjusted URL.
                    val bitmap = DownloadHelper.loadBitmapFromAssets(context, it)

                    if (bitmap != null) {
                        icon.setImageBitmap(bitmap)
                    } else {
                        Picasso.with(context).load(DownloadHelper.fixUrl(it)).into(icon)
                    }
                }

                val typographyModel = if (elementData.reacted) reactionModel.selectedTypography else reactionModel.unselectedTypography

                typographyModel?.let {
                    updateTypography(it)
                }

                // Each run installs a new listener, replacing any earlier one; it captures this
                // run's set but reads elementData through the property.
                setOnClickListener {
                    elementData.reacted = !elementData.reacted

                    // The new count is the stored one plus or minus one, e.g. a stored 5 becomes 6
                    // on reacting and 4 on un-reacting.
                    val countResult = getReactionsResult(elementData.reactionResult) + if (elementData.reacted) 1 else -1

                    elementData.reactionResult = updateReactionsResult(elementData.reactionResult, countResult)

                    setCount(countResult)

                    val onClickIconUrl = if (elementData.reacted) reactionModel.selectedIcon else reactionModel.unselectedIcon

                    onClickIconUrl?.let {
                        val bitmap = DownloadHelper.loadBitmapFromAssets(context, it)

                        if (bitmap != null) {
                            icon.setImageBitmap(bitmap)
                        } else {
                            Picasso.with(context).load(DownloadHelper.fixUrl(it)).into(icon)
                        }
                    }

                    val onClickTypographyModel = if (elementData.reacted) reactionModel.selectedTypography else reactionModel.unselectedTypography

                    onClickTypographyModel?.let {
                        updateTypography(it)
                    }

                    if (elementData.reacted) {
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    }

                    // The callback runs last, after the view already shows the new state.
                    elementData.reactionClick?.reacted(icon, elementData.reacted, reactionModel.name)
                }
            }
        }
    }

    private fun setCount(results: JSONObject?) {
        if (results == null || !results.has(count.tag.toString())) {
            setCount(0)
        } else {
            setCount(results.getInt(count.tag.toString()))
        }
    }

    /**
     * A null object is replaced by a new one holding only this key; otherwise org.json's put
     * changes the given object in place and returns it.
     */
    private fun updateReactionsResult(results: JSONObject?, countVal: Int): JSONObject {
        return if (results == null) {
            JSONObject().put(count.tag.toString(), countVal)
        } else {
            results.put(count.tag.toString(), countVal)
        }
    }

    /**
     * Font and colour apply only when present; the size is always set, in sp.
     */
    private fun updateTypography(typographyModel: TypographyModel) {
        typographyModel.font?.getTypeface(context)?.let {
            count.typeface = it
        }

        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, typographyModel.size.toFloat())
        typographyModel.colour?.let {
            count.setTextColor(it.color)
        }
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        elementData = elementDataModel

        initParameters()
    }

    private fun setCount(value: Int) {
        val result = NumberFormattingTools.format(if (value < 0) 0 else value.toLong())

        // Negative values display as 0, and a formatted "0" becomes empty text, so a zero count
        // shows only the icon.
        count.text = if (result.contentEquals("0")) "" else result
    }
}
