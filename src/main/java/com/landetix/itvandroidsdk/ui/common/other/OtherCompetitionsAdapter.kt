/*
 * Creates a new OtherCompetitionView for each page position and uses the view itself as the page
 * key. Taps on a page are reported with the competition, its position and the view.
 */
package com.landetix.itvandroidsdk.ui.common.other

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.utilities.extensions.onClick

class OtherCompetitionsAdapter : PagerAdapter() {
    /**
     * Invoked on every page tap; it must be assigned before the first tap, which bindCompetitions
     * does.
     */
    lateinit var onItemClickListener: (Competition, Int, View) -> Unit

    val items: MutableList<Competition> = ArrayList()

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    /**
     * Returning POSITION_NONE makes the pager discard and rebuild every page after setItems, so
     * the images and captured positions match the new list.
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

    fun setItems(pages: List<Competition>) {
        items.clear()
        items.addAll(pages)
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): OtherCompetitionView {
        val view = OtherCompetitionView(container.context)
        view.bind(items[position])
        view.onClick {
            // position is captured when the page is created. This stays correct because every page
            // is rebuilt whenever the data changes.
            onItemClickListener(items[position], position, view)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
