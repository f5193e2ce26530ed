/*
 * Runs the entry screen's logic and publishes results as EntryActivity.ViewState values on
 * viewStateStream, with page changes going to navigationStream. For signed-in users on non-paid
 * competitions, checkEntriesLimit fetches tickets from the cloud, shows a please-wait state around
 * the request, and flags when the ticket count reaches the cap. goNextPage clears caches, then
 * sends the user to the phone page if not signed in, or otherwise to the page for the competition
 * type. signOut clears the user and posts a state that hides the phone and the limit warning.
 */
package com.landetix.itvandroidsdk.ui.entry

import androidx.lifecycle.MutableLiveData

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.cache.CacheRepository
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizPage
import com.landetix.itvandroidsdk.ui.utilities.EntryPage
import com.landetix.itvandroidsdk.ui.utilities.FreeEntryPage
import com.landetix.itvandroidsdk.ui.utilities.Page
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import com.landetix.itvandroidsdk.ui.utilities.PaymentPage
import com.landetix.itvandroidsdk.ui.utilities.PhonePage

import kotlinx.coroutines.CoroutineDispatcher

internal class EntryViewModel(
    private val itvCloud: ItvCloud,
    private val userRepository: UserRepository,
    private val configRepository: ConfigRepository,
    private val cacheRepository: CacheRepository,
    dispatcher: CoroutineDispatcher

) : BaseViewModel(dispatcher) {

    /**
     * Lazy, so one LiveData instance is created on first access and shared by observers and every
     * method that posts to it.
     */
    val viewStateStream by lazy {
        MutableLiveData<EntryActivity.ViewState>()
    }
    /**
     * Read from the config once on first access and cached for the life of the view model.
     */
    val assetsUrl: String by lazy {
        configRepository.assetsUrl
    }

    /**
     * Example: a FREE competition with a signed-in user on EntryPage runs the check. A PAID
     * competition, a signed-out user or any other page posts nothing.
     */
    fun checkEntriesLimit(competition: Competition, currentPage: Page) {
        if (competition.type != Competition.Type.PAID
            && userRepository.isSignedIn
            && currentPage == EntryPage
        ) {
            // If the ticket count is below the cap, the last state posted is please-wait false.
            // For example, 2 tickets with a cap of 3 add nothing, while 3 with a cap of 3 add
            // showEntriesExceeded. If the fetch fails, only the loading state is cleared, so entry
            // is not blocked.
            launch(
                block = {
                    // show loading
                    viewStateStream.value = EntryActivity.ViewState(showPleaseWait = true)

                    // load tickets from the cloud
                    val tickets = itvCloud.userApi
                        .fetchUserTickets(userRepository.token, competition.id)

                    // hide loading
                    viewStateStream.value = EntryActivity.ViewState(showPleaseWait = false)

                    if (tickets.countTickets() >= tickets.capping) {
                        // entries limit reached
                        viewStateStream.value = EntryActivity.ViewState(showEntriesExceeded = true)
                    }
                },
                onError = {
                    // hide loading and continue without the limit check
                    viewStateStream.value = EntryActivity.ViewState(showPleaseWait = false)
                }
            )
        }
    }

    /**
     * A signed-in user gets the stored phone number in the state. Otherwise the phone field is
     * hidden and no number is sent.
     */
    fun checkSignedIn() {
        if (userRepository.isSignedIn) {
            viewStateStream.value = EntryActivity.ViewState(
                showPhone = true,
                phoneNumber = userRepository.phone
            )
        } else {
            viewStateStream.value = EntryActivity.ViewState(showPhone = false)
        }
    }

    fun goNextPage(type: Competition.Type) {
        // delete any caches
        clearCaches()

        // The competition type matters only for signed-in users. Signed-out users always go to
        // PhonePage. Every page is created with Direction.NONE.
        navigationStream.value =
            if (!userRepository.isSignedIn) {
                // not signed in yet
                PhonePage(PageHost.Direction.NONE)
            } else {
                // already signed in
                when (type) {
                    // Any other type throws IllegalStateException, and only when the user is
                    // signed in.
                    Competition.Type.PAID -> PaymentPage(PageHost.Direction.NONE)
                    Competition.Type.FREE -> FreeEntryPage(PageHost.Direction.NONE)
                    Competition.Type.BROADCAST -> BroadcastQuizPage(PageHost.Direction.NONE)

                    else -> throw IllegalStateException("This competition type is not supported!")
                }
            }
    }

    /**
     * The state sets showEntriesExceeded to false, so an earlier limit warning is cleared together
     * with the phone. The sign-out is logged to analytics after the state is posted.
     */
    fun signOut() {
        // sign out user
        userRepository.setSignedOut()

        // fire view state
        viewStateStream.value =
            EntryActivity.ViewState(
                showPhone = false,
                showEntriesExceeded = false,
                message = R.string.text_signed_out
            )

        ItvAnalytics.logUserSignOut()
    }

    /**
     * Called at the start of each goNextPage, before the next page is chosen.
     */
    private fun clearCaches() {
        cacheRepository.clearAll()
    }

}
