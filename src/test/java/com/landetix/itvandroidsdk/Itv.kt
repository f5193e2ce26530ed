/*
 * Shared helpers for the SDK tests, built on Robolectric and the stub server. Every path starts in
 * lobby(), which puts a LobbyView in a plain activity, signs out and waits for the competitions to
 * load. open() taps a competition card and builds the EntryActivity that the tap started. The
 * other helpers act on the entry screen's current fragment, found by CURRENT_TAG, and wait for it
 * with idleUntil, which moves the paused main looper's clock forward. The order is fixed: open,
 * then signUp or enterOnline, then await the expected page before reading or tapping its views.
 */
package com.landetix.itvandroidsdk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.authentication.newpasscode.NewPasscodeFragment
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.common.ItvTextInput
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.lobby.LobbyCallback
import com.landetix.itvandroidsdk.ui.lobby.LobbyView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stub.server.StandInServer
import java.time.Duration

/** What the job tests share: the stand-in server, a plain activity holding the lobby, and taps on the SDK's screens. */
internal object Itv {

    /** Runs the main looper 100 ms of clock time a step (network answers arrive in real time) until [done]. */
    fun idleUntil(what: String, done: () -> Boolean) {
        // Each step moves the looper clock 100 ms and sleeps 10 ms of real time. Across 1500 steps
        // that is up to 150 s of looper time and at least 15 s of real time before the test gives
        // up.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            // The real sleep lets network threads deliver their answers, which then run on the
            // next idle.
            Thread.sleep(10)
        }
        throw AssertionError("no $what")
    }

    /**
     * A signed-out user's lobby, loaded from the stand-in competitions API. Frames come as the clock moves
     * (paused choreographer): the SDK's looping animations would never let the looper go idle otherwise.
     */
    fun lobby(): Pair<Activity, LobbyView> {
        ShadowChoreographer.setPaused(true)
        StandInServer.start()
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val activity = controller.get()
        activity.setTheme(R.style.ItvTheme)
        // Signed out before the LobbyView is built, so the lobby loads as a guest even if an
        // earlier step signed a user in.
        RepositoryProvider.getUserRepository(activity).setSignedOut()
        val lobby = LobbyView(activity)
        activity.setContentView(lobby)
        // Driving the activity to visible lays out the lobby, so its cards can be found and
        // clicked.
        controller.start().resume().visible()
        var loaded = false
        // loaded only turns true on success. On error it stays false, and idleUntil eventually
        // throws "no lobby".
        lobby.loadCompetitions(object : LobbyCallback {
            override fun onSuccess() { loaded = true }
            override fun onError() {}
        })
        idleUntil("lobby") { loaded }
        return activity to lobby
    }

    /** Taps the competition's card in the lobby and opens the entry screen it starts. */
    fun open(competitionId: Long): EntryActivity {
        val (activity, lobby) = lobby()
        // The lobby gives each card the competition's id, as an Int, for its view id.
        tap(lobby.findViewById(competitionId.toInt()))
        // The intent that the card's tap started. The class named in its component is loaded and
        // built, so the test gets exactly the activity the SDK launched.
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<EntryActivity>
        // setup() takes the activity through create, start and resume. The wait then holds until
        // the enter button exists, which means the competition has loaded.
        return Robolectric.buildActivity(type, intent).setup().get().also { idleUntil("entry screen") { it.findEnterButton() != null } }
    }

    /**
     * The entry screen keeps its current page under CURRENT_TAG. The result is null while no page
     * has been added yet.
     */
    fun page(activity: EntryActivity): Fragment? = activity.supportFragmentManager.findFragmentByTag(EntryActivity.CURRENT_TAG)

    inline fun <reified T : Fragment> await(activity: EntryActivity): T {
        // Checks both the type and the view, because a fragment is added before its view is
        // created. The class's simple name becomes the timeout message.
        idleUntil(T::class.java.simpleName) { page(activity) is T && page(activity)!!.view != null }
        return page(activity) as T
    }

    /** A tap, after the half second a safe click listener wants between taps. */
    fun tap(view: View) {
        // 600 ms of looper time is more than the half second a safe click listener needs between
        // taps. Without it, a second quick tap would be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        (if (view is ItvButton) view.findViewById(R.id.itvButtonBody) else view).performClick()
    }

    fun enterOnline(activity: EntryActivity) = tap(activity.findEnterButton()!!)

    /**
     * ItvTextInput takes text directly. Any other view is cast to EditText, and the cast throws if
     * the view is neither type.
     */
    fun type(input: View, text: String) = when (input) {
        is ItvTextInput -> input.setText(text)
        else -> (input as EditText).setText(text)
    }

    /** Fills the phone page and goes on. */
    fun phone(activity: EntryActivity, phone: String) {
        // await<Fragment> matches any page, so this only waits until the current page has a view.
        // That page is expected to be the phone page.
        val view = await<Fragment>(activity).requireView()
        type(view.findViewById(R.id.phoneNumberInput), phone)
        // The privacy switch is set directly rather than tapped, so no click delay applies.
        view.findViewById<SwitchCompat>(R.id.phoneNumberPrivacyCheckbox).isChecked = true
        tap(view.findViewById(R.id.phoneNumberButton))
    }

    /** Types a passcode into the passcode page showing and taps its button. */
    fun passcode(activity: EntryActivity, passcode: String, button: Int) {
        // Does no waiting, so callers await the passcode page first. The passcode needs at least
        // four characters; characters past the fourth are ignored.
        val view = page(activity)!!.requireView()
        listOf(R.id.itvPasscodeDigit1, R.id.itvPasscodeDigit2, R.id.itvPasscodeDigit3, R.id.itvPasscodeDigit4)
            .forEachIndexed { i, id -> type(view.findViewById(id), passcode[i].toString()) }
        tap(view.findViewById(button))
    }

    /** Enters online, signs a new number up with [passcode] and waits for the competition's entry page. */
    fun signUp(activity: EntryActivity, phone: String, passcode: String) {
        enterOnline(activity)
        phone(activity, phone)
        await<NewPasscodeFragment>(activity)
        passcode(activity, passcode, R.id.itvNewPasscodeButton)
        // Waits until the new-passcode page has been replaced by whatever page the competition
        // shows next, and that page's view exists.
        idleUntil("entry page") { page(activity) !is NewPasscodeFragment && page(activity)?.view != null }
    }

    /**
     * Returns null when no snackbar is showing, because findViewById finds no text view then.
     */
    fun snackbar(activity: Activity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
