/*
 * Shows the success screen after a free entry. It displays the escaped title and body from the
 * fragment arguments, reveals and animates the success image, and asks the view model to load
 * other competitions for the current competition's id. createViewModel subscribes render and
 * changePage to the view model's streams through the view lifecycle owner, so emissions only reach
 * this fragment while its view exists. render updates the other-competitions list and its title
 * only for fields that are non-null, so earlier values stay in place otherwise.
 */
package com.landetix.itvandroidsdk.ui.entry.free.success

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.entry.success.EntrySuccessFragment
import com.landetix.itvandroidsdk.ui.entry.success.EntrySuccessViewModel
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.visible
import kotlinx.android.synthetic.main.fragment_free_entry_success.view.*

class FreeEntrySuccessFragment : EntrySuccessFragment() {

    // Read once, on first access. It is null when there are no arguments or the key is missing,
    // and the title text is then set to null.
    private val congratulationsTitle by lazy {
        arguments?.getString(ARG_CONGRATULATIONS_TITLE)
    }

    private val congratulationsBody by lazy {
        arguments?.getString(ARG_CONGRATULATIONS_BODY)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_free_entry_success

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().fragmentFreeEntrySuccessTitle.text = congratulationsTitle?.escapeHtml()
        requireView().fragmentFreeEntrySuccessBody.text = congratulationsBody?.escapeHtml()
        requireView().fragmentFreeEntrySuccessImage.apply {
            visible()
            animateInSuccess()
        }
        viewModel.loadOtherCompetitions(competition.id)
    }

    override fun createViewModel(factory: ViewModelFactory): EntrySuccessViewModel {
        return ViewModelProviders.of(this, factory).get(EntrySuccessViewModel::class.java).apply {
            // The !! throws if a stream ever emits null. Observers bound to viewLifecycleOwner are
            // removed when the view is destroyed.
            viewStateStream.observe(viewLifecycleOwner, Observer { render(it!!) })
            navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
        }
    }

    private fun render(viewState: ViewState) {
        viewState.otherCompetitions?.let { setOtherCompetitions(it) }
        viewState.otherCompetitionsTitle?.let { requireView().fragmentFreeEntrySuccessOtherComps.bindTitle(it) }
    }

    private fun setOtherCompetitions(competitions: List<Competition>) {
        requireView().fragmentFreeEntrySuccessOtherComps.apply {
            bindCompetitions(competitions)
            // Each tap passes the tapped competition and its text view to
            // onOtherCompetitionClicked.
            onItemClickListener = { comp, textView ->
                onOtherCompetitionClicked(comp, textView)
            }
            fadeIn(500)
        }
        if ("tm" == "bgt") {
            requireView().fragmentFreeEntrySuccessOtherCompsSpace.gone()
            requireView().fragmentFreeEntryFlashBarImage.fadeIn(500)
        }
    }

    companion object {
        const val ARG_CONGRATULATIONS_TITLE = "ARG_CONGRATULATIONS_TITLE"
        const val ARG_CONGRATULATIONS_BODY = "ARG_CONGRATULATIONS_BODY"

        @JvmStatic
        fun create() = FreeEntrySuccessFragment()
    }
}
