/*
 * Describes the opt-in screen for one competition type: createFragment builds the fragment and
 * attaches a bundle carrying that type, and the transition is a fade unless the caller passes
 * another direction.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.ui.entry.optin.OptInFragment

data class OptInPage(val source: Competition.Type, val flow: PageHost.Direction = PageHost.Direction.FADE) : Page() {
    private fun createBundle(): Bundle {
        val bundle = Bundle()
        // The type goes in as a Serializable, and the key string is the only link to whatever
        // reads the fragment arguments.
        bundle.putSerializable("ARG_COMPETITION_TYPE", source)
        return bundle
    }

    override val direction: PageHost.Direction get() = flow

    override val title: Int get() = R.string.title_opt_in

    override fun createFragment(): OptInFragment {
        val fragment = OptInFragment.create()
        fragment.arguments = createBundle()
        return fragment
    }
}
