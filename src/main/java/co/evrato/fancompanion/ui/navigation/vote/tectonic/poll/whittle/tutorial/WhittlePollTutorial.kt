/*
 * Drives a paged tutorial for the whittle poll: the pager shows one page per step from
 * WhittlePollTutorialPagerAdapter, an indicator follows it, and a single continue button either
 * advances one page or, on the last page, finishes. Page changes relabel the button so the last
 * page reads as the start action. Finishing stores a flag in preferences, rewinds the pager to the
 * first page, hides this controller and asks the listener to choose the next screen.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle.tutorial

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.evrato.fancompanion.R
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.ui.navigation.vote.tectonic.BaseTectonicController
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicCommonListener
import co.evrato.fancompanion.ui.views.SelectableButton
import co.evrato.mercury.tools.PrefsTools
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator

class WhittlePollTutorial(context: Activity, baseLayout: View, tectonicCommonListener: TectonicCommonListener) :
    BaseTectonicController(context, baseLayout, tectonicCommonListener) {

    init {
        baseLayout.findViewById<TextView>(R.id.tutorialTitle).text = AppSetup.getString("tectonic_whittle_poll_tutorial_title")
        baseLayout.findViewById<SelectableButton>(R.id.tutorialButtonContinue).text = AppSetup.getString("tectonic_whittle_poll_tutorial_next")
        baseLayout.findViewById<IndefinitePagerIndicator>(R.id.tutorialIndicator).attachToViewPager(baseLayout.findViewById<ViewPager>(R.id.tutorialPager))

        val adapter = WhittlePollTutorialPagerAdapter(context)
        baseLayout.findViewById<ViewPager>(R.id.tutorialPager).adapter = adapter
        baseLayout.findViewById<ViewPager>(R.id.tutorialPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // With three steps the count is 3, so page 2 shows the start label and pages 0 and
                // 1 show the next label.
                if (position == adapter.count - 1) {
                    baseLayout.findViewById<SelectableButton>(R.id.tutorialButtonContinue).text = AppSetup.getString("tectonic_whittle_poll_tutorial_start_pairing")
                } else {
                    baseLayout.findViewById<SelectableButton>(R.id.tutorialButtonContinue).text = AppSetup.getString("tectonic_whittle_poll_tutorial_next")
                }
            }
        })
        // The button's branch must match the label set in onPageSelected: both test the same
        // last-page condition against adapter.count.
        baseLayout.findViewById<SelectableButton>(R.id.tutorialButtonContinue).setOnClickListener { view ->
            if (baseLayout.findViewById<ViewPager>(R.id.tutorialPager).currentItem == adapter.count - 1) {
                PrefsTools.writeBoolean("howto_already_shown", true)
                // Rewinding means a later showing starts at step one; the page change also fires
                // onPageSelected, which restores the next label.
                baseLayout.findViewById<ViewPager>(R.id.tutorialPager).currentItem = 0
                hide()
                tectonicCommonListener.chooseScreenToShow()
            } else {
                // Only reached below the last page, so currentItem + 1 stays in range; the
                // resulting page change updates the label through onPageSelected.
                baseLayout.findViewById<ViewPager>(R.id.tutorialPager).currentItem = baseLayout.findViewById<ViewPager>(R.id.tutorialPager).currentItem + 1
            }
        }
    }
}
