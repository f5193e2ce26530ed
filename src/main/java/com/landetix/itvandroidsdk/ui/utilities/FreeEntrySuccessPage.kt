/*
 * This page carries a congratulations title and body, and createFragment passes both to a new
 * FreeEntrySuccessFragment through its arguments bundle. Its direction is fixed at NONE.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.free.success.FreeEntrySuccessFragment

internal data class FreeEntrySuccessPage(val congratulationsTitle: String, val congratulationsBody: String) : Page() {
    override fun createFragment() = FreeEntrySuccessFragment.create().apply { arguments = createBundle() }

    private fun createBundle(): Bundle {
        // Both strings are stored as given under separate keys, and unlike the phone-based pages,
        // empty or blank text is not rejected.
        return Bundle().also { args ->
            args.putString("ARG_CONGRATULATIONS_TITLE", congratulationsTitle)
            args.putString("ARG_CONGRATULATIONS_BODY", congratulationsBody)
        }
    }

    override val title: Int
        get() = R.string.title_free_entry

    /**
     * This returns NONE whatever the constructor values are, so this page has no direction choice.
     */
    override val direction: PageHost.Direction
        get() = PageHost.Direction.NONE
}
