/*
 * A page object whose createFragment returns SubmitScoreFragment.create() unchanged, with no
 * arguments, and whose title is a string resource id.
 */
package com.landetix.itvandroidsdk.ui.utilities

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore.SubmitScoreFragment

internal object BroadcastQuizSubmitScorePage : Page() {
    override fun createFragment() = SubmitScoreFragment.create()

    override val title: Int
        get() = R.string.title_broadcast_submit_score
}
