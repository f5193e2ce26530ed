/*
 * Tests the entry screen for competitions 1002 and 1001. The first test checks the title, the
 * route tabs from the pager adapter, and that the phone route dials its number. The second checks
 * that the terms and privacy sheets open as dialog fragments found by tag, each loading its page
 * into a WebView. Both end by entering online, which shows the phone page.
 */
package com.landetix.itvandroidsdk.ui.entry

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.landetix.itvandroidsdk.Itv
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.authentication.phone.PhoneFragment
import com.landetix.itvandroidsdk.ui.entry.routes.pages.PhoneRoutePage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EntryActivityTest {

    @Test
    fun showsTheCompetitionWithItsRoutes() {
        val entry = Itv.open(1002)
        assertEquals("Win a family car", entry.findViewById<TextView>(R.id.itvEntryTitle).text.toString())
        val pager = entry.findViewById<ViewPager>(R.id.itvRoutesPager)
        // The route titles come from the pager's adapter in tab order, so index 2 is Phone.
        assertEquals(listOf("Online", "SMS", "Phone", "Post"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })

        // Registers an activity that answers a default-category dial intent with a tel: scheme, so
        // the package manager can resolve the phone route's intent.
        val dialler = ComponentName("dialler", "Dialler")
        shadowOf(entry.packageManager).addActivityIfNotPresent(dialler)
        shadowOf(entry.packageManager).addIntentFilterForActivity(dialler, IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel"); addCategory(Intent.CATEGORY_DEFAULT) })
        pager.currentItem = 2
        // The pager keeps only some pages as children, so the phone page is found by type rather
        // than by index. single() fails if there is none or more than one.
        Itv.tap((0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<PhoneRoutePage>().single()
            .findViewById(R.id.itvRoutePhoneNumberLayout))
        val dial = shadowOf(entry).nextStartedActivity
        // The dial intent must carry the number with its space as shown, in a tel: URI.
        assertEquals(Intent.ACTION_DIAL to "tel:09011 234567", dial.action to dial.data.toString())

        Itv.enterOnline(entry)
        Itv.await<PhoneFragment>(entry)
    }

    @Test
    fun opensTheNotices() {
        val entry = Itv.open(1001)
        Itv.tap(entry.findViewById(R.id.itvEntryTermsConditions))
        // The sheet is added by tag before its view exists, so the wait is for the view. The next
        // wait is for the WebView's first load.
        Itv.idleUntil("terms sheet") { entry.supportFragmentManager.findFragmentByTag("TermsConditions")?.view != null }
        val terms = entry.supportFragmentManager.findFragmentByTag("TermsConditions") as DialogFragment
        Itv.idleUntil("terms page") { shadowOf(terms.requireView().findViewById<WebView>(R.id.itvPolicyWebview)).lastLoadedUrl != null }
        assertEquals("Terms and conditions", terms.requireView().findViewById<TextView>(R.id.itvPolicyTitle).text.toString())
        // The terms URL ends in the competition id, 1001. The privacy URL below carries no id.
        assertEquals("https://test.competitions.example/win/api/api/html/terms-and-conditions/1001",
            shadowOf(terms.requireView().findViewById<WebView>(R.id.itvPolicyWebview)).lastLoadedUrl)
        // The sheet is dismissed first so that the enter button can be reached.
        terms.dismiss()

        Itv.enterOnline(entry)
        Itv.tap(Itv.await<PhoneFragment>(entry).requireView().findViewById(R.id.phoneNumberPrivacyNote))
        Itv.idleUntil("privacy sheet") { entry.supportFragmentManager.findFragmentByTag("PrivacyNotice")?.view != null }
        val privacy = entry.supportFragmentManager.findFragmentByTag("PrivacyNotice")!!.requireView()
        Itv.idleUntil("privacy page") { shadowOf(privacy.findViewById<WebView>(R.id.itvPolicyWebview)).lastLoadedUrl != null }
        assertEquals("https://test.competitions.example/win/api/api/html/privacy-notice",
            shadowOf(privacy.findViewById<WebView>(R.id.itvPolicyWebview)).lastLoadedUrl)
    }
}
