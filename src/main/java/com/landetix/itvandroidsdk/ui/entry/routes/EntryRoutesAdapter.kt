/*
 * Supplies a ViewPager with ready-built route page views: setPages replaces the list and requires
 * an OnlineRoutePage first, instantiateItem binds the competition and adds the page itself as the
 * pager item, and destroyItem removes that same view again.
 */
package com.landetix.itvandroidsdk.ui.entry.routes

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.ui.entry.routes.pages.EntryRoutePage
import com.landetix.itvandroidsdk.ui.entry.routes.pages.OnlineRoutePage

internal class EntryRoutesAdapter(private val competition: Competition) : PagerAdapter() {

    private val pages = mutableListOf<EntryRoutePage>()

    /**
     * Copied into an OnlineRoutePage only when instantiateItem runs, so reassigning it later does
     * not reach pages already added.
     */
    var onEnterOnlineButtonClick: () -> Unit = {}

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) =
        container.removeView(`object` as View)

    override fun getCount() = pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        val view = page.also { it.bind(competition) }
        ((view as? OnlineRoutePage)).also { page -> page?.onEnterOnlineButtonClick = onEnterOnlineButtonClick }
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    fun setPages(pages: List<EntryRoutePage>) {
        // An empty list throws NoSuchElementException from first() before this check can report
        // its message.
        check(pages.first() is OnlineRoutePage) { "First page must be Online entry page." }
        this.pages.clear()
        this.pages.addAll(pages)
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int) =
        pages[position]
            .title
}
