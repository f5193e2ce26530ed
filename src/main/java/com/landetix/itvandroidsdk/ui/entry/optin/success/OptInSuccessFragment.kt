/*
 * Shows an opt-in confirmation screen, fills its title and subtitle from the config repository's
 * opt-in settings, plays a success animation, and on a button tap moves to the page that matches
 * the competition type held in the fragment arguments. The view model does nothing, so the only
 * state is two lazy properties. The repository is first read in onViewCreated, after the fragment
 * is attached. The type is first read only when the button is clicked.
 */
package com.landetix.itvandroidsdk.ui.entry.optin.success

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.NoopViewModel
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvAnimatedImage
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizSuccessPage
import com.landetix.itvandroidsdk.ui.utilities.FreeEntryPage
import com.landetix.itvandroidsdk.ui.utilities.PaymentPage
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.onClick

class OptInSuccessFragment : BaseItvFragment<NoopViewModel>() {

  /**
   * This is resolved on the first click. The non-null cast throws if the arguments hold no
   * Competition.Type under ARG_TYPE.
   */
  private val sourceType by lazy { arguments?.getSerializable(ARG_TYPE) as Competition.Type }
  private val configRepository by lazy { RepositoryProvider.getConfigRepository(requireContext()) }

  override fun getLayoutResId(): Int {
    return R.layout.fragment_opt_in_success
  }

  override fun createViewModel(factory: ViewModelFactory): NoopViewModel {
    return NoopViewModel()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<TextView>(R.id.fragmentOptInSuccessTitle).run {
      text = configRepository.optInConfig.optinConfirmationScreenTitle.escapeHtml()
    }
    view.findViewById<TextView>(R.id.fragmentOptInSuccessSubtitle).run {
      text = configRepository.optInConfig.optinConfirmationScreenSubTitle.escapeHtml()
    }
    view.findViewById<ItvButton>(R.id.fragmentOptInSuccessButton).run {
      // Clicks use the type that was stored when the fragment was created, not anything read from
      // the screen.
      onClick { openNextPage() }
    }
    view.findViewById<ItvAnimatedImage>(R.id.fragmentOptInSuccessImage).run {
      animateInSuccess()
    }
  }

  private fun openNextPage() {
    // PAID and FREE each get a new page instance, while BROADCAST passes the same page object
    // every time. Any other type throws an IllegalStateException through error().
    when (sourceType) {
      Competition.Type.PAID -> changePage(PaymentPage())
      Competition.Type.FREE -> changePage(FreeEntryPage())
      Competition.Type.BROADCAST -> changePage(BroadcastQuizSuccessPage)
      else -> error("Unsupported optin type!")
    }
  }

  companion object {
    private const val ARG_TYPE = "ARG_COMPETITION_TYPE"

    @JvmStatic
    fun create(): OptInSuccessFragment {
      return OptInSuccessFragment()
    }
  }
}
