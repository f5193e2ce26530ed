/*
 * Keeps a stored set of subscribed topic ids in step with the FcmSNSManager subscriptions. Each
 * mutating method reads the set under TOPICS_SUBSCRIPTIONS, changes it, writes it back, and only
 * then calls the SNS manager, so the stored set is already updated if that call throws.
 */
package co.evrato.fancompanion.ui.topics

import android.content.SharedPreferences
import co.evrato.fancompanion.services.fcm.FcmSNSManager
import co.evrato.fancompanion.util.data.TopicsStorageRepository

/**
 * Storage key shared by every read and write below, so all methods work on the same set.
 */
const val TOPICS_SUBSCRIPTIONS = "topics_subscriptions"

class TopicsSubscriptionManager(
        private val repository: TopicsStorageRepository,
        private val snsManager: FcmSNSManager
) {

    fun clearSubscriptions() {
        repository.writeStringSetToStorage(TOPICS_SUBSCRIPTIONS, emptySet())
        snsManager.unsubscribeAll()
    }

    fun getSubscriptionsList(): List<String> = repository.getStringSetFromStorage(TOPICS_SUBSCRIPTIONS).toList()

    fun setListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            repository.setListener(listener)

    fun subscribeOn(topicId: String) {
        val subscriptions = repository.getStringSetFromStorage(TOPICS_SUBSCRIPTIONS)
        // A set ignores duplicates, so subscribing twice to one id leaves the stored set
        // unchanged, but the SNS call still runs.
        subscriptions.add(topicId)
        repository.writeStringSetToStorage(TOPICS_SUBSCRIPTIONS, subscriptions)
        snsManager.subscribeTopicSNS(topicId)
    }

    fun unsubscribeFrom(topicId: String) {
        val subscriptions = repository.getStringSetFromStorage(TOPICS_SUBSCRIPTIONS)
        // Removing an id that is not stored changes nothing in storage, yet the SNS unsubscribe is
        // still sent.
        subscriptions.remove(topicId)
        repository.writeStringSetToStorage(TOPICS_SUBSCRIPTIONS, subscriptions)
        snsManager.unsubscribeTopicSNS(topicId)
    }

    fun subscribeOn(topicIds: List<String>) {
        val subscriptions = repository.getStringSetFromStorage(TOPICS_SUBSCRIPTIONS)
        subscriptions.addAll(topicIds)
        repository.writeStringSetToStorage(TOPICS_SUBSCRIPTIONS, subscriptions)
        // Unlike the single-id overload, this passes the whole stored set, including earlier
        // subscriptions, not just the new ids.
        snsManager.subscribeTopicSNS(subscriptions)
    }

    fun unsubscribeFrom(topicIds: List<String>) {
        val subscriptions = repository.getStringSetFromStorage(TOPICS_SUBSCRIPTIONS)
        subscriptions.removeAll(topicIds)
        repository.writeStringSetToStorage(TOPICS_SUBSCRIPTIONS, subscriptions)
        // Only the ids given are unsubscribed remotely, while any others in the stored set stay
        // subscribed.
        snsManager.unsubscribeTopicSNS(topicIds.toSet())
    }

}
