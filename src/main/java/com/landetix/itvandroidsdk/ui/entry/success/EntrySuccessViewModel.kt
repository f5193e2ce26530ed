/*
 * Fetches the active competitions from the cloud API and filters them. It publishes a ViewState to
 * viewStateStream only when there are other competitions to show. It also builds website URLs for
 * competitions and appends mobile query parameters that carry the user's token and phone. The
 * repository-backed properties are lazy, so each is read once, on first access.
 */
package com.landetix.itvandroidsdk.ui.entry.success

import androidx.lifecycle.MutableLiveData
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.toSlug

open class EntrySuccessViewModel(
        protected val itvCloud: ItvCloud,
        protected val userRepository: UserRepository,
        protected val configRepository: ConfigRepository
) : BaseViewModel() {

    val assetsUrl by lazy {
        configRepository.assetsUrl
    }

    val viewStateStream by lazy {
        MutableLiveData<EntrySuccessFragment.ViewState>()
    }

    private val otherCompetitionsFilter by lazy {
        OtherCompetitionsFilter(allowedTypes = arrayOf(Competition.Type.PAID, Competition.Type.FREE, Competition.Type.BONUS))
    }

    /**
     * Built once on first use and reused for every URL that follows.
     */
    val mobileUrlParams by lazy {
        "?mobile=1&app=tm&token=${userRepository.token}&phone=${userRepository.phone}"
    }

    /**
     * The website URL is joined directly before "competitions/", so it must end with a slash; for
     * a PAID competition with id 12 the URL is websiteUrl + "competitions/paid/12/" + title slug +
     * parameters.
     */
    fun getOtherCompetitionWebUrl(competition: Competition) =
            "${configRepository.websiteUrl}competitions/${competition.type.name.toLowerCase()}" +
                    "/${competition.id}/${competition.displayTitle?.escapeHtml()?.toSlug()}$mobileUrlParams"

    fun loadOtherCompetitions(competitionId: Long) {
        launch({
            val activeCompetitions = itvCloud.competitionsApi.fetchActiveCompetitions()

            val otherCompetitions = otherCompetitionsFilter.filter(activeCompetitions, competitionId)

            // When the result is empty nothing is posted, so observers keep whatever state they
            // already had.
            if (otherCompetitions.isNotEmpty()) {
                viewStateStream.value = EntrySuccessFragment.ViewState(
                        otherCompetitions = otherCompetitions,
                        otherCompetitionsTitle = configRepository.otherCompsTitle
                )
            }
        })
    }
}
