/*
 * Describes the screen shown after opting in. Its fragment gets the competition type under the
 * same key OptInPage uses, it keeps the base class's forward transition, and it shares the opt-in
 * title resource.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.os.Bundle

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.ui.entry.optin.success.OptInSuccessFragment

data class OptInSuccessPage(val source: Competition.Type) : Page() {
    private fun createBundle(): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("ARG_COMPETITION_TYPE", source)
        return bundle
    }

    override val title: Int get() = R.string.title_opt_in

    override fun createFragment(): OptInSuccessFragment {
        val fragment = OptInSuccessFragment.create()
        fragment.arguments = createBundle()
        return fragment
    }
}
