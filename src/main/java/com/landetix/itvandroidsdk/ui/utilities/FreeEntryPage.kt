/*
 * This page builds a FreeEntryFragment with no arguments and exposes its constructor's flow as the
 * page direction.
 */
package com.landetix.itvandroidsdk.ui.utilities

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.free.FreeEntryFragment

/**
 * If no flow is given, it is FORWARD.
 */
internal data class FreeEntryPage(val flow: PageHost.Direction = PageHost.Direction.FORWARD) : Page() {
    override fun createFragment() = FreeEntryFragment.create()

    override val direction: PageHost.Direction
        get() = flow

    override val title: Int
        get() = R.string.title_free_entry
}
