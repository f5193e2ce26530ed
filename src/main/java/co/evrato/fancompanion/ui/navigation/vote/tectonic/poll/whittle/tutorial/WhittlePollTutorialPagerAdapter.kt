/*
 * Feeds the tutorial ViewPager one inflated page per WhittlePollTutorialSteps constant, in
 * declaration order. Each page view is itself the key object, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import co.evrato.fancompanion.R

class WhittlePollTutorialPagerAdapter(private val mContext: Context) : PagerAdapter() {
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Position indexes the enum's declaration order; ViewPager asks only for positions below
        // getCount, so the index stays in range.
        val tutorialStep = WhittlePollTutorialSteps.values()[position]
        // Inflated without attaching because the view is added to the pager explicitly below,
        // before being returned.
        val layout = LayoutInflater.from(mContext).inflate(R.layout.view_tectonic_poll_whittle_tutorial_step, collection, false) as ViewGroup
        layout.findViewById<AppCompatImageView>(R.id.stepImage).setImageResource(tutorialStep.imageResId)
        layout.findViewById<TextView>(R.id.stepTitle).text = tutorialStep.title
        layout.findViewById<TextView>(R.id.stepSubtitle).text = tutorialStep.subtitle
        collection.addView(layout)
        return layout
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return WhittlePollTutorialSteps.values()[position].title
    }

    override fun getCount(): Int {
        return WhittlePollTutorialSteps.values().size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
}
