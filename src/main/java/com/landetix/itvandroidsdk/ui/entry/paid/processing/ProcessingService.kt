/*
 * Runs a foreground service that polls the payment API until a transaction reaches a final state,
 * then reports the outcome through local broadcasts, a notification and analytics. onStartCommand
 * reads the transaction extras, shows an ongoing progress notification, resets the shared counters
 * and schedules the first check after three seconds. Each scheduleCheck call launches one
 * coroutine in the shared scope. That coroutine waits, queries the status, and then either hands a
 * final result to onPaymentSuccess or onPaymentFailed, which stop the service, or launches the
 * next check five seconds later. Thrown errors go to onError, which keeps polling until the error
 * count reaches MAX_ERRORS.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.processing

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.DrawTicket
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.error.PaymentError
import com.landetix.itvandroidsdk.data.model.request.TransactionStatusRequest
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.di.ItvCloudProvider
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.NotificationsActivity
import com.landetix.itvandroidsdk.utilities.extensions.asBritishPounds
import com.landetix.itvandroidsdk.utilities.extensions.notificationManager

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ProcessingService : Service() {

    companion object {
        /**
         * These set the timing of the polling chain: the first check runs after 3 s and later ones
         * every 5 s. A transaction may throw at most 3 errors, and after a 180 000 ms
         * (three-minute) window ACTION_TOO_LONG is broadcast.
         */
        const val INITIAL_CHECK_DELAY_SECONDS = 3L
        const val CHECK_INTERVAL_SECONDS = 5L
        const val MAX_ERRORS = 3
        const val MAX_WAITING_TIME_MS = 180_000L
        /**
         * Fixed id for the success and failure notifications; the foreground progress notification
         * uses the transaction ID's hash code instead.
         */
        private const val NOTIFICATION_ID = 3742

        const val EXTRA_TRANSACTION_ID = "EXTRA_TRANSACTION_ID"
        const val EXTRA_COMPETITION_ID = "EXTRA_COMPETITION_ID"
        const val EXTRA_PAYMENT_AMOUNT = "EXTRA_PAYMENT_AMOUNT"
        const val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"
        /**
         * Local broadcast actions, one per outcome; ProcessingViewModel matches on these exact
         * strings to choose a view state.
         */
        const val ACTION_SUCCESS = "ACTION_SUCCESS"
        const val ACTION_FAIL = "ACTION_FAIL"
        const val ACTION_ERROR = "ACTION_ERROR"
        const val ACTION_TOO_LONG = "ACTION_TOO_LONG"
        const val EXTRA_ERROR_REFERENCE = "EXTRA_ERROR_REFERENCE"
    }

    private lateinit var itvCloud: ItvCloud
    private lateinit var userRepository: UserRepository
    /**
     * Scope on the default dispatcher whose own Job is never cancelled, only its children, so the
     * same scope can start a new chain after cancelChildren.
     */
    private val scope = CoroutineScope(Dispatchers.Default + Job())

    /**
     * Holds the wall-clock time in ms when polling for the current transaction began, not an
     * elapsed duration; scheduleCheck subtracts it from the current time.
     */
    private var waitingTime = 0L
    /**
     * Counts thrown errors for the current transaction and is not reset after a successful check,
     * so errors count in total, not consecutively.
     */
    private var errorsCount = 0L

    override fun onCreate() {
        super.onCreate()
        itvCloud = ItvCloudProvider.getItvCloud()
        userRepository = RepositoryProvider.getUserRepository(applicationContext)
        Log.d("ProcessingService", "Service created.")
    }

    override fun onDestroy() {
        // Cancels any pending check, so no delayed coroutine calls the API or broadcasts after the
        // service is destroyed.
        scope.coroutineContext.cancelChildren()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Missing extras, or a null intent, fall back to an empty string or -1; only a blank
        // transaction ID stops the service here.
        val transactionId = intent?.getStringExtra(EXTRA_TRANSACTION_ID) ?: ""
        val competitionId = intent?.getLongExtra(EXTRA_COMPETITION_ID, -1L) ?: -1L
        val paymentAmount = intent?.getLongExtra(EXTRA_PAYMENT_AMOUNT, -1L) ?: -1L
        val paymentMethod = intent?.getStringExtra(EXTRA_PAYMENT_METHOD) ?: ""
        if (transactionId.isBlank()) {
            Log.d("ProcessingService", "Payment ID unknown. Stopping...")
            stopSelf()
            // START_NOT_STICKY means the system does not recreate the service with a null intent
            // after killing it.
            return Service.START_NOT_STICKY
        }

        // Promotes the service to the foreground with the progress notification before polling
        // starts; the notification id is the transaction ID's hash code.
        startForeground(transactionId.hashCode(), createProgressNotification())

        // Both counters are reset on every start command, so a new transaction gets a fresh error
        // budget and a fresh three-minute window; a check chain already running is replaced.
        scope.coroutineContext.cancelChildren()
        errorsCount = 0L
        waitingTime = System.currentTimeMillis()
        scheduleCheck(competitionId, transactionId, paymentAmount, paymentMethod, INITIAL_CHECK_DELAY_SECONDS)

        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun scheduleCheck(competitionId: Long, paymentId: String, paymentAmount: Long, paymentMethod: String, delayInS: Long) {
        Log.d("ProcessingService", "Next check scheduled in $delayInS seconds...")
        scope.launch {
            try {
                // delay is cancellable, so cancelChildren during the wait ends the chain here with
                // a CancellationException.
                delay(TimeUnit.SECONDS.toMillis(delayInS))
                // paymentId is the transaction ID from the start intent, and the auth token is
                // read again on every check.
                val statusResponse = itvCloud.paymentApi.checkTransaction(
                    TransactionStatusRequest(paymentId, competitionId, paymentMethod),
                    authToken = userRepository.token
                )

                // COMPLETED is the only success. FAILED, PAYMENT_TIMED_OUT and UNKNOWN all end as
                // a failure, using the server-returned transaction ID as reference. Any other
                // result keeps polling.
                when(statusResponse.result) {
                    TransactionStatus.Result.COMPLETED -> onPaymentSuccess(paymentAmount, paymentMethod, statusResponse.drawTickets)
                    TransactionStatus.Result.FAILED -> onPaymentFailed(statusResponse.transactionId, paymentAmount, paymentMethod)
                    TransactionStatus.Result.PAYMENT_TIMED_OUT -> onPaymentFailed(statusResponse.transactionId, paymentAmount, paymentMethod)
                    TransactionStatus.Result.UNKNOWN -> onPaymentFailed(statusResponse.transactionId, paymentAmount, paymentMethod)
                    else -> {
                        // The next check is launched before the time limit is tested, so the
                        // too-long broadcast does not stop polling, and each later pending result
                        // repeats it. Example: polling started at t = 0 and a result is still
                        // pending at t = 183 000 ms; since 183 000 > 180 000, ACTION_TOO_LONG is
                        // sent and another check still runs 5 s later.
                        scheduleCheck(competitionId, paymentId, paymentAmount, paymentMethod, CHECK_INTERVAL_SECONDS)
                        if (System.currentTimeMillis() - waitingTime > MAX_WAITING_TIME_MS) {
                            onWaitingTooLong()
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from onStartCommand or onDestroy is not counted as
                // an error and does not schedule another check.
                throw e
            } catch (t: Throwable) {
                // Any other throwable, including network failures, is counted against MAX_ERRORS rather
                // than ending the flow immediately.
                val error = PaymentError.fromThrowable(t)
                // The PaymentError's errorId becomes the broadcast reference if this error uses up
                // the budget.
                onError(competitionId, paymentId, paymentAmount, paymentMethod, error)
                Log.e("ProcessingService", "Error. ${t.message}")
            }
        }
    }

    /**
     * We only allow up to [MAX_ERRORS] errors when checking payment status.
     */
    private fun onError(competitionId: Long, paymentId: String, paymentAmount: Long, paymentMethod: String, error: PaymentError) {
        // With MAX_ERRORS = 3, the first and second errors give counts 1 and 2, both below 3, so
        // polling reschedules. The third error gives 3 and broadcasts ACTION_ERROR, and only that
        // last error's errorId is reported.
        errorsCount++
        if (errorsCount < MAX_ERRORS) {
            scheduleCheck(competitionId, paymentId, paymentAmount, paymentMethod, CHECK_INTERVAL_SECONDS)
        } else {
            // Otherwise stop the service and broadcast the error so the UI knows.
            val intent = Intent(ACTION_ERROR).apply {
                putExtra(EXTRA_ERROR_REFERENCE, error.errorId)
            }
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            // This path posts no notification and logs no analytics event, unlike success and
            // failure.
            stopSelf()
        }
    }

    /**
     * Only broadcasts; it neither stops the service nor cancels the polling chain.
     */
    private fun onWaitingTooLong() {
        val intent = Intent(ACTION_TOO_LONG)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun onPaymentFailed(paymentId: String, paymentAmount: Long, paymentMethod: String) {
        // Posted under the fixed NOTIFICATION_ID rather than the foreground notification's id.
        notificationManager().notify(NOTIFICATION_ID, createErrorNotification())
        val intent = Intent(ACTION_FAIL).apply {
            // The reference is the transaction ID from the status response, which
            // ProcessingViewModel passes on as the error reference.
            putExtra(EXTRA_ERROR_REFERENCE, paymentId)
        }
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

        ItvAnalytics.logPaymentFailed(paymentAmount, paymentMethod)
        stopSelf()
    }

    private fun onPaymentSuccess(paymentAmount: Long, paymentMethod: String, drawTickets: List<DrawTicket>) {
        notificationManager().notify(
            NOTIFICATION_ID,
            createSuccessNotification(
                getString(R.string.text_payment_confirmed),
                getString(R.string.text_amount_paid, paymentAmount.asBritishPounds()),
                getString(R.string.text_payment_confirmed_description)
            )
        )
        val intent = Intent(ACTION_SUCCESS).apply {
            // The key must match the one ProcessingViewModel reads. The list is copied into an
            // ArrayList because this extra requires that type.
            putParcelableArrayListExtra("ARG_DRAW_TICKETS", ArrayList(drawTickets))
        }
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

        ItvAnalytics.logPaymentSuccess(paymentAmount, paymentMethod)
        stopSelf()
    }

    private fun createSuccessNotification(title: String, text: String, bigText: String): Notification {
        // The collapsed view shows only text; the expanded BigTextStyle shows text and bigText
        // separated by a blank line.
        val builder = NotificationCompat.Builder(applicationContext, createNotificationChannel())
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_itv_payment_notification)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(applicationContext, R.color.itv_main_color))
                .setStyle(NotificationCompat.BigTextStyle().bigText("$text\n\n$bigText"))

        // Tapping the notification fires the intent built by
        // NotificationsActivity.createEmptyIntent.
        val flowStart = NotificationsActivity.createEmptyIntent(applicationContext)
        return builder.setContentIntent(flowStart)
                .build()
    }

    /**
     * Every notification builder calls this to get its channel id. On API 26 and above it
     * registers the channel on each call, which Android treats as an update when the channel
     * already exists. Below API 26 channels do not exist, so no id is needed.
     */
    private fun createNotificationChannel(): String {
        val channelId = "Payment Processing Service"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            val channelName = "ITV Payment Service"
            // Low importance posts without sound, and private lock-screen visibility hides the
            // content on a secure lock screen.
            val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager().createNotificationChannel(chan)
            return channelId
        } else {
            return ""
        }
    }

    /**
     * Shows an indeterminate progress bar (max 0, progress 0, indeterminate true) and is ongoing,
     * so the user cannot swipe it away while polling runs.
     */
    private fun createProgressNotification(): Notification {
        return NotificationCompat.Builder(applicationContext, createNotificationChannel())
                .setContentTitle(getString(R.string.text_processing_payment))
                .setContentText(getString(R.string.text_be_patient))
                .setSmallIcon(R.drawable.ic_itv_payment_notification)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .setProgress(0, 0, true)
                .setColor(ContextCompat.getColor(applicationContext, R.color.itv_main_color))
                .build()
    }

    private fun createErrorNotification(): Notification {
        val builder = NotificationCompat.Builder(applicationContext, createNotificationChannel())
                .setContentTitle(getString(R.string.text_payment_failed))
                .setContentText(getString(R.string.text_payment_failed_description))
                .setSmallIcon(R.drawable.ic_itv_payment_notification)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(applicationContext, R.color.itv_main_color))

        val flowStart = NotificationsActivity.createVisitFaqIntent(applicationContext)
        // The action button has no icon (0) and fires the FAQ intent built by
        // NotificationsActivity.
        return builder.addAction(0, getString(R.string.text_visit_competition_faq), flowStart)
                .build()
    }
}
