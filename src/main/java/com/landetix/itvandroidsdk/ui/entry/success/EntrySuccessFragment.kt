/*
 * Reacts to a tap on another competition listed after a successful entry and logs the tap to
 * analytics. An inactive competition opens in the browser at a URL that the view model builds. An
 * active one starts a new EntryActivity for that competition, using a shared-image payload taken
 * from the tapped view's on-screen position. The current activity is then finished. ViewState
 * carries the data the view model publishes.
 */
package com.landetix.itvandroidsdk.ui.entry.success

import android.content.Intent
import android.net.Uri
import android.view.View
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.SpentAmount
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.utilities.SharedImagePayload
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx

abstract class EntrySuccessFragment : BaseItvFragment<EntrySuccessViewModel>() {

    /**
     * Every field defaults to null so that a state can carry only part of the data;
     * loadOtherCompetitions fills just the two other-competition fields.
     */
    data class ViewState(
        val spentAmount: SpentAmount? = null,
        val userTokens: Int? = null,
        val otherCompetitions: List<Competition>? = null,
        val otherCompetitionsTitle: String? = null,
        val congratulationsText: String? = null
    )

    fun onOtherCompetitionClicked(competition: Competition, view: View) {
        ItvAnalytics.logOtherCompetitionDisplayed(competition.id)

        if (!competition.isActive) {
            // Not available, open on browser
            val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(viewModel.getOtherCompetitionWebUrl(competition))
            }
            startActivity(viewIntent)
        } else {
            // Active
            val location = IntArray(2)
            // getLocationOnScreen writes x into index 0 and y into index 1, measured in pixels
            // from the screen's top-left corner.
            view.getLocationOnScreen(location)

            // The cast throws a ClassCastException if this fragment is hosted by any activity
            // other than EntryActivity.
            val entryActivity = requireActivity() as EntryActivity

            entryActivity.apply {
                // Example: if the view is at [40, 600], the payload gets 600 as top and 40 plus
                // the space_medium size in pixels as left, and both sizes come from
                // itv_other_competition_size.
                val nextIntent = EntryActivity.createIntent(
                        this,
                        competition,
                        SharedImagePayload(
                                competition.id.toInt(),
                                competition.firstImage(viewModel.assetsUrl),
                                competition.detailsImage(viewModel.assetsUrl),
                                location[1],
                                location[0] + requireContext().dpToPx(R.dimen.space_medium),
                                this.dpToPx(R.dimen.itv_other_competition_size),
                                this.dpToPx(R.dimen.itv_other_competition_size)
                        ),
                        true,
                        true
                )
                startActivity(nextIntent)
                finishZeroTransition()
            }
        }
    }

}
