/*
 * Runs a timed broadcast quiz. `loadDetails` fetches competition details after a delay, then posts
 * an entry that returns a transaction id and the question list, and `questionsStream` receives one
 * question at a time. Answers build up in a map until every question has one, or until the timer
 * runs out; then they are posted together. The response, the details and the submit-score forms
 * are stored in the broadcast cache, and `navigationStream` moves to a timeout, no-correct,
 * submit-score or success page. A `COMPLETED` answer status starts polling of the free-payment
 * transaction until it reaches a final state.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast

import androidx.lifecycle.MutableLiveData
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Answer
import com.landetix.itvandroidsdk.data.model.BroadcastAnswersResponse
import com.landetix.itvandroidsdk.data.model.BroadcastEntryResponse
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.Question
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.data.model.request.TransactionStatusRequest
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.cache.CacheRepository
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore.SubmitScoreForms
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizNoCorrectPage
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizSubmitScorePage
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizSuccessPage
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizTimeoutPage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay

class BroadcastQuizViewModel(
        private val itvCloud: ItvCloud,
        private val userRepository: UserRepository,
        private val cacheRepository: CacheRepository,
        dispatcher: CoroutineDispatcher): BaseViewModel(dispatcher) {

    /**
     * This is set only in `onDetailsLoaded`, so posting answers or handling completion before the
     * details arrive throws on access.
     */
    private lateinit var competitionDetails: CompetitionDetails
    val stateStream: MutableLiveData<BroadcastQuizFragment.ViewState> by lazy { MutableLiveData<BroadcastQuizFragment.ViewState>() }
    val questionsStream: MutableLiveData<Question> by lazy { MutableLiveData<Question>() }

    /**
     * Stays empty until the entry response arrives, and a null id from the server also stays
     * empty; it is still sent with the answers either way.
     */
    private var transactionId: String = ""
    private val questions: MutableList<Question> = mutableListOf()
    /**
     * Keyed by `Question`, so answering the same question again replaces the earlier choice.
     */
    private val userAnswers: MutableMap<Question, Answer> = mutableMapOf()

    companion object {
        // Pause between two transaction status polls while the result is still pending.
        const val CHECK_DELAY_MS: Long = 3000
        // Pause before the first status check after the answers come back as `COMPLETED`.
        const val INITIAL_CHECK_DELAY_MS: Long = 1000
    }

    private fun loadQuestions(competitionId: Long, deviceId: String) {
        launch(
                block = {
                    val response = itvCloud.competitionsApi.postBroadcastEntry(competitionId, deviceId, userRepository.token)
                    onQuestionsLoaded(response)
                },
                onError = { t -> onError(t) })
    }

    private fun onAnsweredIncorrectly() {
        ItvAnalytics.logBroadcastNoCorrectAnswer(compId = competitionDetails.id)
        navigationStream.value = BroadcastQuizNoCorrectPage
    }

    private fun onDetailsLoaded(details: CompetitionDetails, deviceId: String) {
        competitionDetails = details
        // The timer is divided by 1000 for the view's seconds field, e.g. 30000 gives 30.
        stateStream.value = BroadcastQuizFragment.ViewState(quizTimerSeconds = details.broadcastCompetitionDetails.timer / 1000)
        loadQuestions(details.id, deviceId)
    }

    private fun onError(t: Throwable) {
        stateStream.value = BroadcastQuizFragment.ViewState(showError = CloudError.fromThrowable(t).messageText)
    }

    private fun onQuestionsLoaded(response: BroadcastEntryResponse) {
        // A missing id or question list falls back to empty, and an empty list leads to the error
        // state below.
        transactionId = response.transactionId ?: ""
        questions.clear()
        questions.addAll(response.questions ?: emptyList())

        if (questions.isNotEmpty()) {
            stateStream.value = BroadcastQuizFragment.ViewState(isQuizStarted = true)
            questionsStream.value = questions.first()
        } else {
            stateStream.value = BroadcastQuizFragment.ViewState(showError = "Sorry. There are no questions available at this moment.")
        }
    }

    private fun onQuizCompleted() {
        val submitScoreEnabled = competitionDetails.broadcastCompetitionDetails.submitScoreDetails.submitScoreEnabled
        // `openNextScreen` fills this cache field before any of its paths reach here; if the field
        // is null, `!!` throws.
        val submitScoreForms = cacheRepository.broadcastCache.submitScoreForms!!
        val isSubmitScoreVisible = submitScoreForms.hasAnyActiveField()

        // The submit-score page needs both the competition flag and at least one active form
        // field; otherwise the entry counts as a plain success.
        if (submitScoreEnabled && isSubmitScoreVisible) {
            navigationStream.value = BroadcastQuizSubmitScorePage
            ItvAnalytics.logBroadcastSubmitScore(compId = competitionDetails.id)
        } else {
            navigationStream.value = BroadcastQuizSuccessPage
            ItvAnalytics.logBroadcastEntrySuccess(compId = competitionDetails.id)
        }
    }

    private fun postAnswers(outOfTime: Boolean = false) {
        stateStream.value = BroadcastQuizFragment.ViewState(true, null, null, true)
        launch(
                block = {
                    val response = itvCloud.competitionsApi.postBroadcastAnswers(competitionDetails.id, transactionId, userAnswers, userRepository.token)
                    openNextScreen(outOfTime, response)
                },
                onError = { t -> onError(t) })
    }

    /**
     * Polls by calling itself. Each pending result waits `CHECK_DELAY_MS` and asks again, and this
     * continues until `COMPLETED`, `ANSWERED_INCORRECTLY`, `FAILED` or `UNKNOWN` arrives.
     */
    suspend fun checkTransaction(transactionId: String, competitionId: Long) {
        val transactionStatusRequest = TransactionStatusRequest(
                transactionId = transactionId,
                competitionId = competitionId,
                paymentType = PaymentMethod.FREE.key)
        val transactionStatus = itvCloud.paymentApi.checkTransaction(transactionStatusRequest, userRepository.token)

        when (transactionStatus.result) {
            TransactionStatus.Result.COMPLETED -> onQuizCompleted()
            TransactionStatus.Result.ANSWERED_INCORRECTLY -> onAnsweredIncorrectly()
            // `FAILED` and `UNKNOWN` stop polling and show the generic error message.
            TransactionStatus.Result.FAILED,
            TransactionStatus.Result.UNKNOWN -> stateStream.value = BroadcastQuizFragment.ViewState(showError = CloudError.GENERIC.message)
            else -> {
                // Still pending: poll again until a final state is reached
                delay(CHECK_DELAY_MS)
                checkTransaction(transactionId, competitionId)
            }
        }
    }

    fun loadDetails(competitionId: Long, deviceId: String, delayMs: Long) {
        launch(
                block = {
                    delay(delayMs)
                    val details = itvCloud.competitionsApi.fetchActiveCompetitionById(competitionId)
                    onDetailsLoaded(details, deviceId)
                },
                onError = { t -> onError(t) })
        ItvAnalytics.logBroadcastQuizStarted(competitionId)
    }

    fun onAnswerSelected(question: Question, answer: Answer) {
        userAnswers[question] = answer

        // This check compares whole `Question` objects, while the next-question search below
        // compares only `questionId`.
        val isAllAnswered = userAnswers.keys.containsAll(questions)

        if (isAllAnswered) {
            postAnswers()
        } else {
            // Picks the first question in list order whose `questionId` has no answer yet. For
            // example, with questions 1, 2 and 3 and only 1 answered, question 2 is shown; if none
            // is found, nothing is emitted.
            val nextQuestion = questions.find { candidate -> !userAnswers.keys.any { it.questionId == candidate.questionId } }
            if (nextQuestion != null)
                questionsStream.value = nextQuestion
        }
    }

    fun onQuizOutOfTime() {
        postAnswers(outOfTime = true)
    }

    /**
     * Writes details, answers and forms to the cache before navigating, so the next screens can
     * read them. `questionsCount` is replaced with the local question count, e.g. five loaded
     * questions give 5.
     */
    suspend fun openNextScreen(outOfTime: Boolean, response: BroadcastAnswersResponse) {
        val broadcastCache = cacheRepository.broadcastCache
        broadcastCache.details = competitionDetails.copy()
        broadcastCache.answers = response.copy(questionsCount = questions.size.toLong())
        broadcastCache.submitScoreForms = SubmitScoreForms(
                formBuilder = competitionDetails.formBuilder,
                sponsors = competitionDetails.sponsors)

        when {
            // Checked first, so a post triggered by the timer always goes to the timeout page,
            // whatever status the server returned.
            outOfTime -> {
                ItvAnalytics.logBroadcastOutOfTime(compId = competitionDetails.id)
                navigationStream.value = BroadcastQuizTimeoutPage
            }
            // `COMPLETED` is not final here: after a short wait, the transaction status is polled
            // to decide between success and no-correct.
            response.status == TransactionStatus.Result.COMPLETED -> {
                delay(INITIAL_CHECK_DELAY_MS)
                checkTransaction(response.transactionId, competitionDetails.id)
            }
            // Goes straight to completion handling, without polling.
            response.status == TransactionStatus.Result.ANSWERED_CORRECTLY -> onQuizCompleted()
            else -> onAnsweredIncorrectly()
        }
    }
}
