/*
 * Tests the opt-in page of competition 1004 after sign-up. openOptIn() waits until the page's
 * texts have loaded. stored() reads back what the server holds through the SDK's userApi, using
 * the saved token and phone. No leads straight to the free entry form with an opt-out stored. Yes
 * opens a details form that rejects an empty title and a bad postcode, then stores the details
 * with a hard opt-in.
 */
package com.landetix.itvandroidsdk.ui.entry.optin

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.landetix.itvandroidsdk.Itv
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.OptIn
import com.landetix.itvandroidsdk.data.model.OptInState
import com.landetix.itvandroidsdk.di.ItvCloudProvider
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.common.form.FormFieldTextView
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.entry.free.FreeEntryFragment
import com.landetix.itvandroidsdk.ui.entry.optin.details.OptInDetailsFragment
import com.landetix.itvandroidsdk.ui.entry.optin.success.OptInSuccessFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptInTest {

    /** A new number signed up on the competition that asks for the opt-in, and its opt-in page once its texts show. */
    private fun openOptIn(phone: String): Pair<EntryActivity, View> {
        val entry = Itv.open(1004)
        Itv.signUp(entry, phone, "1234")
        val optIn = Itv.await<OptInFragment>(entry).requireView()
        // The texts load after the page shows, so the test waits for the first placeholder to read
        // "Stay in touch".
        Itv.idleUntil("opt-in texts") { optIn.findViewById<TextView>(R.id.fragmentOptInPlaceholder1).text.toString() == "Stay in touch" }
        return entry to optIn
    }

    /** The user's opt-in as the stand-in keeps it, read through the SDK's own API. */
    private fun stored(entry: EntryActivity): OptIn {
        val user = RepositoryProvider.getUserRepository(entry)
        return runBlocking { ItvCloudProvider.getItvCloud().userApi.fetchUserOptIn(user.token, user.phone) }
    }

    @Test
    fun theOptInIsAskedAndStored() {
        val (entry, optIn) = openOptIn("07700900501")
        // Declining goes straight on to the free entry form, and the refusal is stored as OPT_OUT.
        Itv.tap(optIn.findViewById(R.id.fragmentOptInNoButton))
        Itv.await<FreeEntryFragment>(entry)

        assertEquals(OptInState.OPT_OUT, stored(entry).optInState)
    }

    @Test
    fun theDetailsAreCheckedThenStoredWithTheOptIn() {
        val (entry, optIn) = openOptIn("07700900502")
        Itv.tap(optIn.findViewById(R.id.fragmentOptInYesButton))
        val details = Itv.await<OptInDetailsFragment>(entry).requireView()
        // The switch is set directly. It must be on for the confirm step to go through.
        details.findViewById<SwitchCompat>(R.id.fragmentOptInDetailsSwitch).isChecked = true
        val fields = listOf(R.id.fragmentOptInDetailsTitleField, R.id.fragmentOptInDetailsFirstNameField,
            R.id.fragmentOptInDetailsSurnameField, R.id.fragmentOptInDetailsPostcodeField).map { details.findViewById<FormFieldTextView>(it) }
        // Values go to title, first name, surname and postcode in that order. Each call rewrites
        // all four fields.
        fun fill(vararg values: String) = fields.forEachIndexed { i, field -> field.findViewById<EditText>(R.id.itvFormFieldEdit).setText(values[i]) }
        // the confirm button's safe click listener counts its half second in real time
        fun submit() = Thread.sleep(600).also { Itv.tap(details.findViewById(R.id.fragmentOptInDetailsConfirmButton)) }
        // An error that is not shown counts as null, so a field that passes reads null even if its
        // text view holds old text.
        fun error(field: Int) = fields[field].findViewById<TextView>(R.id.itvFormFieldError).let { if (it.isShown) it.text.toString() else null }

        submit()
        // With every field empty, the title field shows "Required". The other fields are not
        // checked here.
        assertEquals("Required", error(0))
        fill("Ms", "Jo", "Bloggs", "12345")
        submit()
        // Only the postcode fails: 12345 is refused while the three names pass.
        assertEquals(listOf(null, null, null, "Invalid postcode"), (0..3).map { error(it) })
        fill("Ms", "Jo", "Bloggs", "SW1A 1AA")
        submit()
        Itv.await<OptInSuccessFragment>(entry)

        // The server's record must equal the typed values exactly, with OPT_IN_HARD as the state.
        assertEquals(OptIn("Ms", "Jo", "Bloggs", "SW1A 1AA", OptInState.OPT_IN_HARD), stored(entry))
    }
}
