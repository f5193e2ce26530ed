/*
 * Tests one free entry on competition 1001 for a new number. It waits for the question's three
 * answers, picks the second, accepts the terms and submits. It then checks the success title, and
 * after going back, that the enter button has become the entry-limit label.
 */
package com.landetix.itvandroidsdk.ui.entry.free

import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.landetix.itvandroidsdk.Itv
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.free.success.FreeEntrySuccessFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreeEntryTest {

    @Test
    fun anEntryIsAcceptedThenRefusedPastItsLimit() {
        val entry = Itv.open(1001)
        Itv.signUp(entry, "07700900201", "1234")
        val form = Itv.await<FreeEntryFragment>(entry).requireView()
        val answers = form.findViewById<RadioGroup>(R.id.itvQuestionFormAnswers)
        // The answers arrive after the form shows, so the test waits for all three before choosing
        // index 1.
        Itv.idleUntil("question") { answers.childCount == 3 }
        (answers.getChildAt(1) as RadioButton).isChecked = true
        form.findViewById<CompoundButton>(R.id.fragmentFreeEntryTermsCheck).isChecked = true
        Itv.tap(form.findViewById(R.id.fragmentFreeEntryButton))

        val success = Itv.await<FreeEntrySuccessFragment>(entry).requireView()
        assertEquals("You are entered!", success.findViewById<TextView>(R.id.fragmentFreeEntrySuccessTitle).text.toString())

        // Back from the success page returns to the entry screen. There the same number's enter
        // button must read "Entry limit reached" once the competition reloads.
        entry.onBackPressed()
        Itv.idleUntil("entry limit") {
            entry.findEnterButton()!!.findViewById<TextView>(R.id.itvButtonBody).text.toString() == "Entry limit reached"
        }
    }
}
