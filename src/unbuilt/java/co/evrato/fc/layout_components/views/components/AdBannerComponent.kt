/*
 * Shows a full-width banner image, or hides itself when the element data has banners disabled or
 * no image. The constructor and later setElementData calls both go through one deferred update,
 * which sizes the view, starts the image load and attaches the click listener.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import co.evrato.fc.layout_components.models.ElementDataModel
import com.squareup.picasso.Picasso

class AdBannerComponent(context: Context, var elementData: ElementDataModel) :
    AppCompatImageView(context),
    BaseComponentInterface {

    // Banner height as a fraction of its width
    private val ratio = 0.173

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setElementData(elementData)
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        this.elementData = elementDataModel
        // Deferred with post so that measuredWidth is read after the view has had a chance to be
        // measured, since in the constructor it is still zero. For example, a width of 1000 px
        // gives a height of 173 px.
        post {
            layoutParams.height = (measuredWidth * ratio).toInt()
            scaleType = ImageView.ScaleType.FIT_XY

            if (elementDataModel.adBannerEnabled && !elementDataModel.adBannerImage.isNullOrEmpty()) {
                visibility = View.VISIBLE
                Picasso.with(context).load(elementDataModel.adBannerImage!!).into(this)

                elementDataModel.adBannerClickListener?.let {
                    setOnClickListener(it)
                }
            } else {
                visibility = View.GONE
            }
        }
    }
}
