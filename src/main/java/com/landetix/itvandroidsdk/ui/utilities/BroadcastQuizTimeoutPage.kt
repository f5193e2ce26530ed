/*
 * A page object that builds its screen through OutOfTimeFragment.create() without arguments and
 * reports a fixed title resource id.
 */
package com.landetix.itvandroidsdk.ui.utilities

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.OutOfTimeFragment

internal object BroadcastQuizTimeoutPage : Page() {
    override fun createFragment() = OutOfTimeFragment.create()

    override val title: Int
        get() = R.string.title_broadcast_out_of_time
}
