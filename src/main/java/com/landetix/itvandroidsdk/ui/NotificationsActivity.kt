/*
 * Serves as the notification tap target: it shows no UI, dismisses the notification with
 * NOTIFICATION_ID, optionally opens the help page in a browser, and then finishes. The companion
 * factories build the PendingIntents that notifications attach. An intent carrying
 * ACTION_VISIT_FAQ takes the browser branch, and any other action only dismisses the notification.
 */
package com.landetix.itvandroidsdk.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.utilities.extensions.notificationManager

internal class NotificationsActivity : AppCompatActivity() {

    /**
     * Lazy, so the repository is fetched only when the FAQ branch reads websiteUrl.
     */
    private val configRepository: ConfigRepository by lazy { RepositoryProvider.getConfigRepository(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cancelled before the action is checked, so every tap removes the notification.
        notificationManager().cancel(NOTIFICATION_ID)

        when (intent?.action) {
            ACTION_VISIT_FAQ ->
                startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("${configRepository.websiteUrl}help.html")
                ))
        }

        // Called on every path, so the activity never stays on screen.
        finish()
    }

    companion object {
        const val NOTIFICATION_ID = 3742

        const val ACTION_VISIT_FAQ = "ACTION_VISIT_FAQ"

        fun createEmptyIntent(context: Context): PendingIntent {
            val intent = Intent(context, NotificationsActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        fun createVisitFaqIntent(context: Context): PendingIntent {
            val intent = Intent(context, NotificationsActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                // The action makes this intent differ from the empty one under intent matching, so
                // the two PendingIntents with request code 0 and FLAG_CANCEL_CURRENT do not cancel
                // each other.
                action = ACTION_VISIT_FAQ
            }

            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }
    }
}
