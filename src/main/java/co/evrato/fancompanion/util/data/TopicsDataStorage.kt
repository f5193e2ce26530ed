/*
 * Keeps string sets by key in a private preferences file and lets callers register for change
 * callbacks on that file.
 */
package co.evrato.fancompanion.util.data

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

class TopicsDataStorage(context: Context) : TopicsStorageRepository {

    companion object {
        private const val TOPICS_STORAGE_KEY = "topics_shared_prefs"
    }

    private val preferences: SharedPreferences =
        context.getSharedPreferences(TOPICS_STORAGE_KEY, Context.MODE_PRIVATE)

    override fun getStringSetFromStorage(key: String): MutableSet<String> {
        // A key that was never written yields a new empty set.
        return preferences.getStringSet(key, mutableSetOf()) as MutableSet<String>
    }

    override fun writeStringSetToStorage(key: String, value: Set<String>) {
        preferences.edit {
            // clear() runs in the same edit, so writing one key removes every other key in the
            // file, leaving only this set.
            clear()
            putStringSet(key, value)
        }
    }

    override fun setListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

}
