/*
 * This page cannot build a screen: createFragment always throws, and its title is 0.
 */
package com.landetix.itvandroidsdk.ui.utilities

internal object EntryPage : Page() {
    override fun createFragment(): Nothing {
        throw IllegalStateException("Should not be used")
    }

    override val title: Int
        get() = 0
}
