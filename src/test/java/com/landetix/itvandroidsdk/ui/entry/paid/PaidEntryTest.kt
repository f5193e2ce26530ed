/*
 * Tests paid entry on competition 1002 for a new number. It waits for two bundles and accepts the
 * terms, then first closes the sheet opened by the itvPaymentMethodPaypal button without paying,
 * which leaves the payment page in place. It then pays for one entry through itvPaymentMethodEc,
 * runs the ProcessingService that this starts, and expects the failure page quoting the
 * transaction reference.
 */
package com.landetix.itvandroidsdk.ui.entry.paid

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.landetix.itvandroidsdk.Itv
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.entry.paid.payment.PaymentFragment
import com.landetix.itvandroidsdk.ui.entry.paid.payment.failure.PaymentFailureFragment
import com.landetix.itvandroidsdk.ui.entry.paid.processing.ProcessingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaidEntryTest {

    /**
     * Bundles are the children of itvBundlesContainer in order, so index 0 is the first bundle.
     */
    private fun bundle(payment: View, index: Int) =
        Itv.tap(payment.findViewById<ViewGroup>(R.id.itvBundlesContainer).getChildAt(index))

    @Test
    fun anUnpaidEntryEndsOnTheFailureScreen() {
        val entry: EntryActivity = Itv.open(1002)
        Itv.signUp(entry, "07700900401", "1234")
        val payment = Itv.await<PaymentFragment>(entry).requireView()
        Itv.idleUntil("bundles") { payment.findViewById<ViewGroup>(R.id.itvBundlesContainer).childCount == 2 }
        payment.findViewById<CompoundButton>(R.id.itvPaymentTermsCheckbox).isChecked = true

        // three entries, one paid by the entry credit: PayPal's sheet closes unpaid and the screen stays
        bundle(payment, 1)
        Itv.tap(payment.findViewById(R.id.itvPaymentMethodPaypal))
        // The tokens link showing again marks the payment page as back in view after the sheet
        // closes.
        Itv.idleUntil("unpaid sheet") { payment.findViewById<View>(R.id.itvPaymentWhatAreTokens).visibility == View.VISIBLE }
        assertTrue(Itv.page(entry) is PaymentFragment)

        // one entry, all of it paid by the credit: the entry is sent, and the payment never comes through
        bundle(payment, 0)
        Itv.tap(payment.findViewById(R.id.itvPaymentMethodEc))
        // peek leaves the started service queued; nextStartedService below then takes that same
        // intent.
        Itv.idleUntil("processing") { shadowOf(entry.application).peekNextStartedService() != null }
        val started = shadowOf(entry.application).nextStartedService
        // Robolectric does not run started services by itself. The service is built from the
        // started intent and given one start command, which drives the screen to its failure page.
        Robolectric.buildService(ProcessingService::class.java, started).create().startCommand(0, 1)
        val failure = Itv.await<PaymentFailureFragment>(entry).requireView()
        // The reference in the message must be the transaction id carried in the service's intent.
        val transaction = started.getStringExtra(ProcessingService.EXTRA_TRANSACTION_ID)
        assertEquals("Your payment did not go through. Reference: $transaction",
            failure.findViewById<TextView>(R.id.itvPaymentErrorMessage).text.toString())
    }
}
