/*
 * This page builds an OptInDetailsFragment and passes the competition type it was constructed with
 * through the fragment's arguments.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.ui.entry.optin.details.OptInDetailsFragment

internal data class OptInDetailsPage(val source: Competition.Type) : Page() {

    override fun createFragment() = OptInDetailsFragment.create().apply { arguments = createBundle() }

    private fun createBundle(): Bundle {
        // The type is written with putSerializable under ARG_COMPETITION_TYPE, and no value is
        // rejected here.
        return Bundle().also { args -> args.putSerializable("ARG_COMPETITION_TYPE", source) }
    }

    override val title: Int
        get() = R.string.title_opt_in
}
