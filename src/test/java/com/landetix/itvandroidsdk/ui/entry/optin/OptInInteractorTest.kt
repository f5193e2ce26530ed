/*
 * Tests OptInInteractor.shouldShowOptIn with a user signed in through the SDK's own API. asked()
 * moves the saved opt-in timestamp back a number of hours and asks the interactor, using details
 * parsed from JSON. The expected answers limit the cool-down to between 7 and 9 hours, and show
 * that a stored opt-out stops the question.
 */
package com.landetix.itvandroidsdk.ui.entry.optin

import org.robolectric.RuntimeEnvironment
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.moshi.CompetitionDetailsAdapter
import com.landetix.itvandroidsdk.di.ItvCloudProvider
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.squareup.moshi.Moshi
import com.landetix.itvandroidsdk.data.model.request.OptInRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OptInInteractorTest {

    /**
     * Builds details through CompetitionDetailsAdapter from JSON that holds only showOptInMessage.
     */
    private fun details(showOptIn: Boolean): CompetitionDetails = Moshi.Builder().add(CompetitionDetailsAdapter()).build()
        .adapter(CompetitionDetails::class.java).fromJson("""{"showOptInMessage":$showOptIn}""")!!

    @Test
    fun askedOnlyWhenShownPastTheCoolDownAndUndecided() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        val cloud = ItvCloudProvider.getItvCloud()
        // A real login against the stub server. Its token and phone become the signed-in user
        // whose opt-in is read.
        val login = runBlocking { cloud.authApi.login("07700900601", "1234") }
        val users = RepositoryProvider.getUserRepository(app).apply { setSignedIn(login.token, login.phone) }
        val interactor = OptInInteractor(cloud, users, RepositoryProvider.getConfigRepository(app))
        fun asked(showOptIn: Boolean, hoursAgo: Long): Boolean {
            // The timestamp is set hoursAgo before now, so the same interactor can be asked at
            // different ages.
            users.saveOptInTimestamp(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursAgo))
            return runBlocking { interactor.shouldShowOptIn(details(showOptIn)) }
        }
        // Shown and 9 h old is asked; shown and 7 h old is not; not shown is not asked even at 9
        // h.
        assertEquals(listOf(true, false, false), listOf(asked(true, 9), asked(true, 7), asked(false, 9)))
        // Once an opt-out is stored for this user, even a shown question 9 h past its timestamp is
        // not asked.
        runBlocking { cloud.userApi.postUserOptIn(login.token, login.phone, OptInRequest("idb-1004", optInState = "opt-out")) }
        assertEquals(false, asked(true, 9))
    }
}
