/*
 * Tests phone sign-up and sign-in on competition 1001 through the Itv helpers. A new number is
 * sent to set a passcode. A number already signed up is asked for its memorable passcode, where a
 * wrong one is refused and a forgotten one can be replaced. Each test uses its own number, so one
 * test's sign-up never makes another test's number known.
 */
package com.landetix.itvandroidsdk.ui.authentication

import com.landetix.itvandroidsdk.Itv
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.authentication.forgottenpasscode.ForgottenPasscodeFragment
import com.landetix.itvandroidsdk.ui.authentication.memorablepasscode.MemorablePasscodeFragment
import com.landetix.itvandroidsdk.ui.authentication.newpasscode.NewPasscodeFragment
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.entry.free.FreeEntryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneSignInTest {

    /** A number that has signed up once with [passcode], on the free competition's entry screen, signed out again. */
    private fun knownNumber(phone: String, passcode: String): EntryActivity {
        // Signs the number up on one entry screen, then signs out locally only. A fresh entry
        // screen then sends the same number, which leads to the page for known numbers.
        val entry = Itv.open(1001)
        Itv.signUp(entry, phone, passcode)
        RepositoryProvider.getUserRepository(entry).setSignedOut()
        return Itv.open(1001).also { Itv.enterOnline(it); Itv.phone(it, phone) }
    }

    @Test
    fun aNewNumberSetsItsPasscode() {
        val entry = Itv.open(1001)
        Itv.signUp(entry, "07700900101", "1234")
        // After sign-up, the user repository holds the number that was typed.
        assertEquals("07700900101", RepositoryProvider.getUserRepository(entry).phone)
    }

    @Test
    fun aKnownNumberSignsInAndAWrongPasscodeIsRefused() {
        val entry = knownNumber("07700900102", "1234")
        Itv.await<MemorablePasscodeFragment>(entry)
        Itv.passcode(entry, "9999", R.id.itvMemorablePasscodeButton)
        // The refusal shows only as snackbar text, and the page must stay the memorable passcode
        // page so the user can try again.
        Itv.idleUntil("refusal") { Itv.snackbar(entry) == "Passcode doesn't match, please try again." }
        assertTrue(Itv.page(entry) is MemorablePasscodeFragment)
        // The right passcode on the same page leads on to the free competition's entry form.
        Itv.passcode(entry, "1234", R.id.itvMemorablePasscodeButton)
        Itv.await<FreeEntryFragment>(entry)
    }

    @Test
    fun aForgottenPasscodeIsReplaced() {
        val entry = knownNumber("07700900103", "1234")
        // Forgot leads to the send-passcode page. Sending leads to the new-passcode page, where
        // 4321 replaces 1234 and the user goes on to the entry form.
        Itv.tap(Itv.await<MemorablePasscodeFragment>(entry).requireView().findViewById(R.id.itvMemorablePasscodeForgot))
        Itv.tap(Itv.await<ForgottenPasscodeFragment>(entry).requireView().findViewById(R.id.itvSendPasscodeButton))
        Itv.await<NewPasscodeFragment>(entry)
        Itv.passcode(entry, "4321", R.id.itvNewPasscodeButton)
        Itv.await<FreeEntryFragment>(entry)
    }
}
