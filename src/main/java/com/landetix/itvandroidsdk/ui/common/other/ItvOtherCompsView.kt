/*
 * Shows a horizontally paging carousel of competitions, with a main title and the selected
 * competition's title and description. The constructor inflates the layout and sets up the pager
 * so that pages next to the centred one show at both edges. Selecting a page updates the title and
 * description text. bindCompetitions fills the shared adapter and shows the first item's text. It
 * also routes adapter taps: tapping a side page scrolls to it, and tapping the centred page calls
 * this view's onItemClickListener, which must be assigned before any such tap.
 */
package com.landetix.itvandroidsdk.ui.common.other

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.isTablet
import com.landetix.itvandroidsdk.utilities.extensions.screenSize
import kotlinx.android.synthetic.main.view_itv_other_competitions.view.*

class ItvOtherCompsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    // Called only when the page already centred in the pager is tapped.
    lateinit var onItemClickListener: (Competition, View) -> Unit

    private val adapter by lazy { OtherCompetitionsAdapter() }

    init {
        inflate(context, R.layout.view_itv_other_competitions, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.VERTICAL
        // Turning off clipping lets the side pages drawn in the pager's padding stay visible.
        clipChildren = false
        clipToPadding = false

        setupViewPager()
    }

    private fun setupViewPager() {
        val spaceSize = context.dpToPx(R.dimen.space_medium)
        val itemSize = context.dpToPx(R.dimen.itv_other_competition_size)
        val displayMetrics = context.screenSize()
        val isTablet = context.isTablet()
        // On tablets only half the screen width is used for centring.
        val width = if (isTablet.not()) displayMetrics.widthPixels else displayMetrics.widthPixels / 2
        // (completeWidth - sizeOfemptyItem) / 2
        val padding = (width - itemSize) / 2 - spaceSize

        // Keeps up to five pages on each side attached, so pages that show at the edges are
        // already built.
        itvOtherCompsPager.offscreenPageLimit = 5

        itvOtherCompsPager.adapter = adapter
        itvOtherCompsPager.setPadding(padding, 0, padding, 0)
        itvOtherCompsPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A null displayTitle or content leaves the text view empty.
                itvOtherCompsSelectedTitle.text = adapter.items[position].displayTitle?.escapeHtml()
                itvOtherCompsSelectedDescription.text = adapter.items[position].content?.escapeHtml()
            }
        })
    }

    fun bindCompetitions(competitions: List<Competition>) {
        adapter.setItems(competitions)
        adapter.onItemClickListener = { item, index, view ->
            if (itvOtherCompsPager.currentItem != index) {
                itvOtherCompsPager.setCurrentItem(index, true)
            } else {
                onItemClickListener(item, view)
            }
        }

        // first() throws on an empty list. This initial text is needed because onPageSelected does
        // not fire for the page shown at start.
        itvOtherCompsSelectedTitle.text = competitions.first().displayTitle?.escapeHtml()
        itvOtherCompsSelectedDescription.text = competitions.first().content?.escapeHtml()
    }

    fun bindTitle(title: String?) {
        itvOtherCompsMainTitle.text = title
    }
}
