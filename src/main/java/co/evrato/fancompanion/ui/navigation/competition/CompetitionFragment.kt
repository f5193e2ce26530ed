/*
 * Shows the competitions lobby by treating the inflated layout's root as a LobbyView and asking it
 * to load competitions. Results come back through this fragment's LobbyCallback methods, which
 * only log the outcome.
 */
package co.evrato.fancompanion.ui.navigation.competition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.evrato.fancompanion.R
import co.evrato.mercury.MLog
import com.landetix.itvandroidsdk.ui.lobby.LobbyCallback
import com.landetix.itvandroidsdk.ui.lobby.LobbyView

class CompetitionFragment : Fragment(), LobbyCallback {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_competition, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the root view of fragment_competition is a LobbyView; any other root
        // type makes it throw ClassCastException.
        val lobbyView: LobbyView = view as LobbyView
        lobbyView.loadCompetitions(this)
    }

    override fun onSuccess() {
        MLog.e(TAG, "loadCompetitions onSuccess")
    }

    override fun onError() {
        MLog.e(TAG, "loadCompetitions onError")
    }


    companion object {
        private const val TAG = "CompetitionFragment"
    }
}
