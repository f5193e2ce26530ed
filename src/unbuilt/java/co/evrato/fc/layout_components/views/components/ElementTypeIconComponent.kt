/*
 * Shows a square icon, 48 through DimensionsHelper.toDP on each side, whose image is chosen from
 * the element's type.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.tools.DimensionsHelper
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper
import com.squareup.picasso.Picasso

class ElementTypeIconComponent(context: Context, elementData: ElementDataModel) : AppCompatImageView(context),
    BaseComponentInterface {

    init {
        val size = DimensionsHelper.toDP(context.resources, 48)
        val size48 = DimensionsHelper.toDP(context.resources, 48)

        layoutParams = ViewGroup.LayoutParams(size, size48)

        setElementData(elementData)
    }

    private fun setIcon(elementDataModel: ElementDataModel) {
        // A non-zero typeLabel is used directly as a drawable resource id. Zero means none, so the
        // icon URL is looked up by type and loaded with Picasso. If that lookup returns null, the
        // previous image stays.
        if (elementDataModel.typeLabel != 0) {
            setImageResource(elementDataModel.typeLabel)
        } else {
            ThemeGlobalHelper.getLabelIconByType(elementDataModel.type)?.let {
                Picasso.with(context).load(it).into(this)
            }
        }
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        setIcon(elementDataModel)
    }
}
