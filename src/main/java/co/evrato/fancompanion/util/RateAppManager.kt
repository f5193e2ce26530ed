/*
 * Prefetches a Play in-app review request at init and later launches the review flow from it,
 * blocking overlapping launches. init must run first: manager is lateinit, and askForReview only
 * reaches it after the request listener has stored reviewInfo.
 */
package co.evrato.fancompanion.util

import android.app.Activity
import android.content.Context
import co.evrato.mercury.MLog
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task

object RateAppManager {

    const val TAG = "ReviewAppManager"

    var hasUserMetTriggerCriteria = false

    lateinit var manager: ReviewManager
    private var reviewInfo: ReviewInfo? = null

    private fun onReviewRequestCompleted(request: Task<ReviewInfo>) {
        if (request.isSuccessful) {
            MLog.d(TAG, "initReview: isSuccessful")
            // The stored info is never cleared, so every later askForReview reuses this one
            // request.
            reviewInfo = request.result
        } else {
            MLog.d(TAG, "initReview: error")
        }
    }

    fun init(context: Context) {
        MLog.d(TAG, "init")
        manager = ReviewManagerFactory.create(context)
        manager.requestReviewFlow().addOnCompleteListener(::onReviewRequestCompleted)
    }

    private var isWaitingForReview = false

    public fun askForReview(activity: Activity) {

        // The flag is set before launching and cleared by either flow listener, so repeated calls
        // while a flow is open are ignored.
        if (isWaitingForReview) {
            MLog.d(TAG, "askForReview - isWaitingForReview");
            return;
        }

        if (reviewInfo == null) {
            MLog.d(TAG, "reviewInfo = null")
            return
        }

        MLog.d(TAG, "askForReview")

        isWaitingForReview = true;
        // Local copy because reviewInfo is a mutable property that Kotlin can't smart-cast; on a
        // single thread the null check above means this branch is always taken.
        val info = reviewInfo
        if (info != null) {
            val flow = manager.launchReviewFlow(activity, info)
            flow.addOnFailureListener(::onReviewFailure)
            flow.addOnCompleteListener(::onReviewFlowCompleted)
        }
    }

    private fun onReviewFlowCompleted(task: Task<*>) {
        if (task.isSuccessful) {
            MLog.d(TAG, "askForReview: isSuccessful")
        } else {
            MLog.d(TAG, "askForReview: isFailed")
        }
        isWaitingForReview = false;
    }

    private fun onReviewFailure(e: Exception) {
        MLog.d(TAG, "askForReview: error")
        isWaitingForReview = false;
    }
}
