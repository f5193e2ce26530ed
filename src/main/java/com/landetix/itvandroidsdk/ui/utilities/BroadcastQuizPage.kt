/*
 * This page builds a BroadcastQuizFragment without arguments and returns its constructor's flow as
 * the page direction.
 */
package com.landetix.itvandroidsdk.ui.utilities

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.broadcast.BroadcastQuizFragment

/**
 * The flow defaults to FORWARD, so callers name a Direction only to change it.
 */
internal data class BroadcastQuizPage(val flow: PageHost.Direction = PageHost.Direction.FORWARD) : Page() {
    override fun createFragment() = BroadcastQuizFragment.create()

    override val direction: PageHost.Direction
        get() = flow

    override val title: Int
        get() = R.string.title_broadcast_entry
}
