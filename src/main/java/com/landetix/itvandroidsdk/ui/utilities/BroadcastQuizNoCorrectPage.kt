/*
 * A page object whose createFragment delegates to NoCorrectAnswerFragment.create(), passes no
 * arguments, and reports a string resource id as its title.
 */
package com.landetix.itvandroidsdk.ui.utilities

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.NoCorrectAnswerFragment

internal object BroadcastQuizNoCorrectPage : Page() {
    override fun createFragment() = NoCorrectAnswerFragment.create()

    override val title: Int
        get() = R.string.title_broadcast_no_correct_answer
}
