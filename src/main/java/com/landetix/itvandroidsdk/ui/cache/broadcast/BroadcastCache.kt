/*
 * Declares mutable, nullable slots for competition details, submit-score forms and broadcast
 * answers, emptied through the inherited clear.
 */
package com.landetix.itvandroidsdk.ui.cache.broadcast

import com.landetix.itvandroidsdk.data.model.BroadcastAnswersResponse
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.ui.cache.Cache
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore.SubmitScoreForms

interface BroadcastCache : Cache {

    /**
     * Null means nothing is cached yet or the cache was cleared.
     */
    var details: CompetitionDetails?

    var submitScoreForms: SubmitScoreForms?

    var answers: BroadcastAnswersResponse?
}
