/*
 * Loads the settings list from the bundled builder_setting_list.json asset, parsing it with Gson
 * on every access without caching, so topics and each getTopicById call reread the file. A read
 * failure yields null settings, an empty topic list and no topic.
 */
package co.evrato.fancompanion.util.data

import android.content.res.AssetManager
import co.evrato.fancompanion.ui.topics.model.SettingList
import co.evrato.fancompanion.ui.topics.model.Topic
import co.evrato.mercury.tools.GsonTools
import co.evrato.mercury.tools.StreamTools

class SettingsDataStorage(private val assets: AssetManager) : SettingsStorageRepository {
    override val settings: SettingList?
        get() {
            var json: String? = null
            try {
                json = StreamTools.readTextStream(assets.open("builder_setting_list.json"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (json != null) GsonTools.getGson().fromJson(json, SettingList::class.java) else null
        }

    override val topics: List<Topic>
        get() = settings?.topics ?: emptyList()

    /**
     * Returns the first topic whose id, cast to String, equals topicId.
     */
    override fun getTopicById(topicId: String) = settings?.topics?.find { (it.id as String).contentEquals(topicId) }
}
