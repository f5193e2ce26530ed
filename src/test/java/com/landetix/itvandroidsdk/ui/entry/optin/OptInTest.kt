package com.landetix.itvandroidsdk.ui.entry.optin

import android.widget.TextView
import com.landetix.itvandroidsdk.Itv
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.OptInState
import com.landetix.itvandroidsdk.di.ItvCloudProvider
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.entry.free.FreeEntryFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptInTest {

    @Test
    fun theOptInIsAskedAndStored() {
        val entry = Itv.open(1004)
        Itv.signUp(entry, "07700900501", "1234")
        val optIn = Itv.await<OptInFragment>(entry).requireView()
        Itv.idleUntil("opt-in texts") { optIn.findViewById<TextView>(R.id.fragmentOptInPlaceholder1).text.toString() == "Stay in touch" }
        Itv.tap(optIn.findViewById(R.id.fragmentOptInNoButton))
        Itv.await<FreeEntryFragment>(entry)

        val user = RepositoryProvider.getUserRepository(entry)
        val stored = runBlocking { ItvCloudProvider.getItvCloud().userApi.fetchUserOptIn(user.token, user.phone) }
        assertEquals(OptInState.OPT_OUT, stored.optInState)
    }
}
