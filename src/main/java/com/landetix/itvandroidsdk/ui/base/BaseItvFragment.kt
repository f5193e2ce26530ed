/*
 * When its view is created, a fragment gets its typed view model from the hosting activity's
 * ViewModelFactory through the subclass's createViewModel, then inflates the subclass's layout.
 * The host is cast to EntryActivity for the competition and navigation blocking, and to PageHost
 * for page changes, so the host must be of both types.
 */
package com.landetix.itvandroidsdk.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.utilities.Page
import com.landetix.itvandroidsdk.ui.utilities.PageHost

abstract class BaseItvFragment<T : BaseViewModel> : Fragment() {

    companion object {
        /**
         * Bundle keys that subclasses use for arguments passed between pages.
         */
        const val ARG_DRAW_TICKETS = "ARG_DRAW_TICKETS"
        const val ARG_IS_AWARDING_TOKENS = "ARG_IS_AWARDING_TOKENS"
        const val ARG_PAYMENT_BUNDLE = "ARG_PAYMENT_BUNDLE"
        const val ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER"
        const val ARG_COMPETITION_TYPE = "ARG_COMPETITION_TYPE"
    }

    /**
     * Read lazily, so the fragment must be attached; a host that is not an EntryActivity makes the
     * cast throw.
     */
    val competition: Competition by lazy { (requireActivity() as EntryActivity).competition }

    /**
     * Assigned only in onCreateView, so reading it before then throws.
     */
    lateinit var viewModel: T

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = (requireActivity() as BaseItvActivity)
                .viewModelFactory
                .run(this::createViewModel)
        return inflater.inflate(getLayoutResId(), container, false)!!
    }

    abstract fun getLayoutResId(): Int

    abstract fun createViewModel(factory: ViewModelFactory): T

    open fun clearData() {
        // This guard lets clearData run on a fragment whose view was never created.
        if (this::viewModel.isInitialized) {
            viewModel.clearData()
        }
    }

    fun blockNavigation(block: Boolean) {
        (requireActivity() as EntryActivity).blockNavigation(block)
    }

    fun changePage(index: Page) {
        // Navigation is unblocked before the page changes, so a block set on this page does not
        // carry over.
        blockNavigation(false)
        (activity as PageHost).changePage(index)
    }
}
