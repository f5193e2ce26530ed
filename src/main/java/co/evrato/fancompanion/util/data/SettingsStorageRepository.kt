/*
 * Exposes the settings list, its topics, and lookup of a single topic by id, which may find none.
 */
package co.evrato.fancompanion.util.data

import co.evrato.fancompanion.ui.topics.model.SettingList
import co.evrato.fancompanion.ui.topics.model.Topic

interface SettingsStorageRepository {

    val settings: SettingList?
    val topics: List<Topic>
    fun getTopicById(topicId: String): Topic?
}
