/*
 * Contract for storing string sets by key and for being notified when stored values change.
 */
package co.evrato.fancompanion.util.data

import android.content.SharedPreferences

interface TopicsStorageRepository {

    fun getStringSetFromStorage(key: String): MutableSet<String>

    fun writeStringSetToStorage(
        key: String,
        value: Set<String>
    )

    fun setListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

}
