/*
 * Tests the lobby through Itv.lobby(). One test checks the card titles in order and the lobby
 * title. The other makes the stub server fail a reload, checks that the list is empty on error,
 * and that the error button reloads all five cards.
 */
package com.landetix.itvandroidsdk.ui.lobby

import android.widget.TextView
import com.landetix.itvandroidsdk.Itv
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.common.ItvCompetitionCard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.itv.Competitions

@RunWith(RobolectricTestRunner::class)
class LobbyViewTest {

    private fun titles(lobby: LobbyView): List<String> {
        // Every child of lobbyContainer is expected to be a competition card; any other child
        // would fail the cast.
        val cards = lobby.findViewById<android.view.ViewGroup>(R.id.lobbyContainer)
        return (0 until cards.childCount).map {
            (cards.getChildAt(it) as ItvCompetitionCard).findViewById<TextView>(R.id.itvCompetitionCardTitle).text.toString()
        }
    }

    @Test
    fun listsTheActiveCompetitions() {
        val (_, lobby) = Itv.lobby()
        assertEquals(listOf("Win a signed script", "Win a family car", "Tonight's quiz", "Win tickets to the final", "Win a tour of the set"), titles(lobby))
        assertEquals("Win with the show", lobby.findViewById<TextView>(R.id.lobbyTitle).text.toString())
    }

    @Test
    fun retriesAfterAServerError() {
        val (_, lobby) = Itv.lobby()
        // Makes the next load fail, so the reload below ends in onError.
        Competitions.outage(1)
        var failed = false
        lobby.loadCompetitions(object : LobbyCallback {
            override fun onSuccess() {}
            override fun onError() { failed = true }
        })
        Itv.idleUntil("error") { failed }
        // After an error the lobby shows no cards, even though a list had loaded before.
        assertEquals(emptyList<String>(), titles(lobby))
        Itv.tap(lobby.findViewById(R.id.lobbyErrorButton))
        // The retry button loads again, and this time all five cards return.
        Itv.idleUntil("retried list") { titles(lobby).size == 5 }
    }
}
