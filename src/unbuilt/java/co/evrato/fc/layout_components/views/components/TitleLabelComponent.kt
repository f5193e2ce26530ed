/*
 * A text view that shows a title, styled from an optional typography model and aligned by the
 * given setting, whose text can later be replaced from an element data model.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import co.evrato.fc.layout_components.enums.Alignment
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel

/**
 * Class for Title Label Component
 * @param context
 * @param title
 * @param typography
 * @param alignmentSetting
 */
class TitleLabelComponent(context: Context, title: String, typography: TypographyModel?, alignmentSetting: Alignment) : AppCompatTextView(context), BaseComponentInterface {
    init {
        this.text = title
        // With a null typography the font, size and colour keep the text view defaults, and only
        // text and gravity are set.
        typography?.let {
            it.font?.getTypeface(context)?.let {
                this.typeface = it
            }
            // The size is read as scaled pixels, so it follows the user's font scale setting.
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, typography.size)
            it.colour?.color?.let {
                setTextColor(it)
            }
        }
        this.gravity = alignmentSetting.gravity
    }

    /**
     * Only the text is replaced; styling set at construction stays.
     */
    override fun setElementData(elementDataModel: ElementDataModel) {
        this.text = elementDataModel.title
    }
}
