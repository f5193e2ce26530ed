/*
 * Keeps the user subscribed to the timezone topic that matches the device's current whole-hour UTC
 * offset. checkTimezones compares that offset with the one stored in TimezoneStorageRepository and
 * subscribes silently on first start. When the offset has changed, it either proceeds or opens a
 * dialog offering to swap the old topic for the new one. Every branch ends by calling
 * CheckCompletedListener.proceed, either directly or from a dialog button, so callers can wait on
 * it. The only state held here is the dialog currently shown.
 */
package co.evrato.fancompanion.ui.topics

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import co.evrato.fancompanion.R
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.ui.topics.model.Topic
import co.evrato.fancompanion.util.data.SettingsStorageRepository
import co.evrato.fancompanion.util.data.TimezoneStorageRepository
import co.evrato.mercury.tools.PrefsTools

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TimeZonesHelper(
    private val settingsDataStorage: SettingsStorageRepository,
    private val subscriptionManager: TopicsSubscriptionManager,
    private val timezoneDataStorage: TimezoneStorageRepository

) {
    /**
     * Kept so that a new dialog dismisses the previous one and so that the buttons can close it.
     */
    private var mAlertDialog: AlertDialog? = null

    interface CheckCompletedListener {
        fun proceed()
    }

    /**
     * Accepting unsubscribes the old topic, subscribes the new one (either may be null and is then
     * skipped) and flags a restart; declining changes no subscriptions. Both buttons dismiss and
     * then call proceed, and setCancelable(false) stops back presses or outside taps from closing
     * the dialog without a choice.
     */
    @SuppressLint("InflateParams")
    fun showTimezoneChangeDialog(activity: Activity, listener: CheckCompletedListener, subscribeTopic: Topic?, unsubscribeTopic: Topic?, offset: Int) {
        if (mAlertDialog != null) {
            mAlertDialog?.dismiss()
        }
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        builder.setCancelable(false)
        val dialogView = inflater.inflate(R.layout.dialog_notification, null)
        val textView = dialogView.findViewById<View>(R.id.title) as TextView
        val contentView = dialogView.findViewById<View>(R.id.text) as TextView
        val okButton = dialogView.findViewById<View>(R.id.ok) as Button
        val cancelButton = dialogView.findViewById<View>(R.id.cancel) as Button
        textView.text = AppSetup.getString("timezone_change_title")
        contentView.text = AppSetup.getString("timezone_change_body")
        okButton.text = AppSetup.getString("timezone_accept_button")
        cancelButton.text = AppSetup.getString("timezone_decline_button")

        okButton.setOnClickListener {
            unsubscribeTopic?.let { topic -> subscriptionManager.unsubscribeFrom(topic.id) }
            subscribeTopic?.let { topic -> subscriptionManager.subscribeOn(topic.id) }
            markRestartNeeded()
            mAlertDialog?.dismiss()
            listener.proceed()
        }
        cancelButton.setOnClickListener {
            mAlertDialog?.dismiss()
            listener.proceed()
        }
        builder.setView(dialogView)
        mAlertDialog = builder.create()
        mAlertDialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
        mAlertDialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        mAlertDialog?.show()
    }

    /**
     * Timezone topics whose id exactly matches some stored subscription string, kept in settings
     * order.
     */
    val subscribedTimeZoneTopics: List<Topic>
        get() {
            val subscriptions = subscriptionManager.getSubscriptionsList()
            val timeZoneTopics: List<Topic> = getTimezoneTopics().filter {
                subscriptions.any { subscription ->
                    subscription.contentEquals(it.id)
                }
            }
            return timeZoneTopics
        }

    /**
     * Only topics whose type is exactly topic_type_timezone count.
     */
    fun getTimezoneTopics(): List<Topic> {
        val topic: List<Topic> = settingsDataStorage.topics
        return topic.filter { it.type.contentEquals("topic_type_timezone") }
    }

    /**
     * Stores the flag as the string true, not as a boolean.
     */
    private fun markRestartNeeded() {
        PrefsTools.writeString("key_need_to_restart", true.toString())
    }

    fun checkTimezones(activity: Activity, listener: CheckCompletedListener) {
        val timezoneTopics: List<Topic> = getTimezoneTopics()

        // With no timezone topics configured there is nothing to match, so the caller continues
        // straight away.
        if (timezoneTopics.isEmpty()) {
            listener.proceed()
        } else {
            val currentOffset = currentGmtOffset
            var subscribeOnTopic = findTopicForOffset(timezoneTopics, currentOffset)

            // On first start there is no earlier offset to compare, so the matching topic is
            // subscribed without asking and the offset is recorded.
            if (timezoneDataStorage.isInitialStart()) {
                timezoneDataStorage.setInitialStart()
                timezoneDataStorage.writeLastKnownOffset(currentOffset)
                if (subscribeOnTopic != null) {
                    subscriptionManager.subscribeOn(subscribeOnTopic.id)
                }
                listener.proceed()
            } else {
                val lastKnownOffset = timezoneDataStorage.getLastKnownOffset()
                if (currentOffset == lastKnownOffset) {
                    listener.proceed()
                } else {
                    val subscribedTimezoneTopics = filterSubscribedTopics(timezoneTopics, subscriptionManager.getSubscriptionsList())
                    // The topic to drop is looked up only among subscribed timezone topics, so a
                    // topic for the old offset that the user never joined is not offered for
                    // removal.
                    val unsubscribeFromTopic = findTopicForOffset(subscribedTimezoneTopics, lastKnownOffset)

                    // The new offset is saved before any dialog, so declining still stops the same
                    // prompt from returning on the next check.
                    timezoneDataStorage.writeLastKnownOffset(currentOffset)
                    // Example: the offset moves from 1 to 2, with topic A covering 0 to 1
                    // (subscribed) and B covering 2 to 4; A is to be dropped and B joined, so the
                    // dialog appears. If one topic covered 0 to 4, both lookups would return it
                    // and the check would simply proceed.
                    if (unsubscribeFromTopic == null && subscribeOnTopic == null) {
                        listener.proceed()
                    } else if (unsubscribeFromTopic == null && subscribeOnTopic != null
                        || unsubscribeFromTopic != null && subscribeOnTopic == null
                    ) {
                        showTimezoneChangeDialog(activity, listener, subscribeOnTopic, unsubscribeFromTopic, currentOffset)
                    } else if (unsubscribeFromTopic != null && subscribeOnTopic != null) {
                        if (unsubscribeFromTopic.id.contentEquals(subscribeOnTopic.id)) {
                            listener.proceed()
                        } else {
                            showTimezoneChangeDialog(activity, listener, subscribeOnTopic, unsubscribeFromTopic, currentOffset)
                        }
                    }
                }
            }
        }
    }

    /**
     * SimpleDateFormat Z gives text like +0530; parsing gives 530, and integer division by 100
     * gives 5, dropping the minutes. Likewise -0330 becomes -330 and then -3.
     */
    val currentGmtOffset: Int
        get() {
            val calendar = Calendar.getInstance()
            val zone: Date = calendar.time
            val zoneText = SimpleDateFormat("Z", Locale.getDefault()).format(zone)
            return Integer.parseInt(zoneText) / 100
        }

    /**
     * Bounds are inclusive, and the first matching topic in list order wins. When gmtOffsetFrom
     * exceeds gmtOffsetTo the range is read backwards, so from 5 and to -3 still match offsets -3
     * through 5.
     */
    private fun findTopicForOffset(list: List<Topic>, offset: Int): Topic? {
        for (topic in list) {
            val isTopicTimeForCurrentOff = if (topic.gmtOffsetFrom <= topic.gmtOffsetTo) {
                topic.gmtOffsetFrom <= offset && offset <= topic.gmtOffsetTo
            } else {
                topic.gmtOffsetFrom >= offset && offset >= topic.gmtOffsetTo
            }
            if (isTopicTimeForCurrentOff) {
                return topic
            }
        }
        return null
    }

    /**
     * Each topic is added at most once even if several subscriptions match it, and list order is
     * kept.
     */
    private fun filterSubscribedTopics(list: List<Topic>, subscriptions: List<String>): List<Topic> {
        val filteredList = ArrayList<Topic>()
        for (topic in list) {
            for (subscription in subscriptions) {
                if (subscription.contentEquals(topic.id)) {
                    filteredList.add(topic)
                    break
                }
            }
        }
        return filteredList
    }
}
