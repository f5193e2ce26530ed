/*
 * A page object that builds its screen through SuccessQuizFragment.create() without arguments and
 * reports a fixed title resource id.
 */
package com.landetix.itvandroidsdk.ui.utilities

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.SuccessQuizFragment

internal object BroadcastQuizSuccessPage : Page() {
    override fun createFragment() = SuccessQuizFragment.create()

    override val title: Int
        get() = R.string.title_broadcast_success
}
