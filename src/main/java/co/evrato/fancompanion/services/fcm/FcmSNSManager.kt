/*
 * Subscribes and unsubscribes the device's SNS endpoint to per-topic SNS topics, and each request
 * runs on its own background thread. A topic id is resolved through the settings storage, mapped
 * to the ARN for the current build type, and paired with the endpoint ARN kept in the SNS storage.
 * A successful subscription records its subscription ARN in a stored set, which unsubscribing
 * later searches by topic-ARN prefix. Every call starts a separate thread, so calls for the same
 * topic have no guaranteed order.
 */
package co.evrato.fancompanion.services.fcm

import co.evrato.fancompanion.BuildConfig
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.topics.model.Topic
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository
import co.evrato.fancompanion.util.data.SettingsStorageRepository
import co.evrato.mercury.MLog
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.SubscribeRequest
import com.amazonaws.services.sns.model.UnsubscribeRequest
import kotlin.concurrent.thread

class FcmSNSManager(
        private val settingsDataStorage: SettingsStorageRepository,
        val fcmSNSDataStorage: FcmSNSStorageRepository
) {
    private val logTag = FcmRegistrationIntentService::class.java.simpleName

    private fun findTopic(topicId: String): Topic? {
        return settingsDataStorage.getTopicById(topicId)
    }

    // Picks the topic ARN that matches the current build type
    fun getSNSTopic(topic: Topic): String? {
        // Any build type other than the four listed, for example a custom "qa" type, yields null,
        // which makes both subscribing and unsubscribing do nothing.
        return when {
            BuildConfig.BUILD_TYPE.contentEquals("debug") || BuildConfig.BUILD_TYPE.contentEquals("dev") -> topic.arnDev
            BuildConfig.BUILD_TYPE.contentEquals("staging") -> topic.arnStaging
            BuildConfig.BUILD_TYPE.contentEquals("release") -> topic.arnProd
            else -> null
        }
    }

    fun subscribeTopicSNS(topicIds: Set<String>) {
        topicIds.forEach { topicId -> subscribeTopicSNS(topicId) }
    }

    fun subscribeTopicSNS(topicId: String) {
        // The network call runs off the calling thread, and the caller gets no result or
        // completion signal.
        thread(start = true) {

            val topic = findTopic(topicId)
            val sns = getSNSClient()
            // A missing client or an unknown topic id ends the thread silently.
            if (sns == null || topic == null) return@thread

            val snsTopic = getSNSTopic(topic)
            val arn = fcmSNSDataStorage.getStringFromStorage(ENDPOINT_ARN)

            if (!snsTopic.isNullOrEmpty() && !arn.isEmpty()) {
                try {
                    val subscription = sns.subscribe(SubscribeRequest(snsTopic, "application", arn))
                    subscription?.let {
                        val id = subscription.subscriptionArn
                        if (!id.isNullOrEmpty()) {
                            // The subscription ARN is added to a set so that unsubscribeTopicSNS
                            // can find it later.
                            fcmSNSDataStorage.addStringAsSetToStorage(TOPICS_SUBSCRIPTIONS_ARN, id)
                            MLog.d(logTag, "Subscribed to custom topic")
                        }
                    }
                } catch (e: Exception) {
                    MLog.d(logTag, "SNS custom subscription error. Subscribe: $e")
                }
            }
        }
    }

    fun unsubscribeAll() {
        // A topic with no stored subscription finds no match in unsubscribeTopicSNS and sends no
        // request.
        for (topic in settingsDataStorage.topics) {
            unsubscribeTopicSNS(topic.id)
        }
    }

    fun unsubscribeTopicSNS(topicIds: Set<String>) {
        topicIds.forEach { topicId -> unsubscribeTopicSNS(topicId) }
    }


    fun unsubscribeTopicSNS(topicId: String) {
        thread(start = true) {
            val topic = findTopic(topicId)
            val sns = getSNSClient()
            if (sns == null || topic == null) return@thread

            val snsTopic = getSNSTopic(topic)

            if (snsTopic != null && !snsTopic.isEmpty()) {
                // SNS subscription ARNs begin with their topic ARN, so this prefix filter picks
                // the subscriptions recorded for this topic.
                val filteredArray = fcmSNSDataStorage.getStringSetFromStorage(TOPICS_SUBSCRIPTIONS_ARN).filter { it.startsWith(snsTopic) }

                if (filteredArray.firstOrNull() != null) {
                    // Each call removes only the first match, and the stored entry is dropped only
                    // after the unsubscribe request succeeds.
                    val id = filteredArray.first()
                    try {
                        sns.unsubscribe(UnsubscribeRequest(id))
                        fcmSNSDataStorage.removeStringOfSetFromStorage(TOPICS_SUBSCRIPTIONS_ARN, id)
                        MLog.d(logTag, "Unsubscribed from a custom topic")
                    } catch (e: Exception) {
                        MLog.d(logTag, "SNS custom subscription error. Unsubscribe: $e")
                    }
                }
            }
        }
    }

    private fun getSNSClient(): AmazonSNSClient? {
        return RMApplication.sAmazonSNSClient
    }
}
