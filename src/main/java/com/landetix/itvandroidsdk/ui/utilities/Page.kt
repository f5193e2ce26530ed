/*
 * Sealed base of every screen: a fragment factory, a title string resource and a transition,
 * forward by default.
 */
package com.landetix.itvandroidsdk.ui.utilities

import androidx.fragment.app.Fragment

sealed class Page {
    abstract fun createFragment(): Fragment

    abstract val title: Int

    open val direction: PageHost.Direction get() = PageHost.Direction.FORWARD
}
