/*
 * Keeps the three broadcast values as plain mutable properties, which may be seeded through the
 * constructor, and resets them all to null on clear.
 */
package com.landetix.itvandroidsdk.ui.cache.broadcast

import com.landetix.itvandroidsdk.data.model.BroadcastAnswersResponse
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore.SubmitScoreForms

class BroadcastCacheImpl(
    override var details: CompetitionDetails? = null,
    override var submitScoreForms: SubmitScoreForms? = null,
    override var answers: BroadcastAnswersResponse? = null
) : BroadcastCache {

    /**
     * Afterwards each getter returns null until a caller assigns a new value.
     */
    override fun clear() {
        details = null
        submitScoreForms = null
        answers = null
    }
}
