/*
 * Stores strings and string sets in a private SharedPreferences file of its own, separate from
 * PrefsTools. Each write removes the key, then puts the new value in the same editor and saves
 * asynchronously with apply.
 */
package co.evrato.fancompanion.util.data

import android.content.Context
import android.content.SharedPreferences

class FcmSNSDataStorage(context: Context) : FcmSNSStorageRepository {
    private val preferences = context.getSharedPreferences("fcm_sns_shared_prefs", Context.MODE_PRIVATE)
    
    /**
     * A missing key yields an empty LinkedHashSet; a missing string yields an empty string.
     */
    override fun getStringSetFromStorage(key: String): MutableSet<String> =
        preferences.getStringSet(key, LinkedHashSet()) as MutableSet<String>
    
    override fun getStringFromStorage(key: String) = preferences.getString(key, "") as String
    
    override fun addStringToStorage(key: String, value: String?) {
        preferences.edit()
            .remove(key)
            .apply { putString(key, value) }
            .also { it.apply() }
    }
    
    override fun addStringAsSetToStorage(key: String, value: String) {
        // The set returned by getStringSet must not be modified, so changes go to a copy; adding a
        // duplicate or removing an absent value rewrites the set unchanged.
        LinkedHashSet(getStringSetFromStorage(key)).apply stringSet@{
            add(value)
            preferences.edit()
                .remove(key)
                .apply { putStringSet(key, this@stringSet) }
                .also { it.apply() }
        }
    }
    
    override fun removeStringOfSetFromStorage(key: String, value: String) {
        LinkedHashSet(getStringSetFromStorage(key)).apply stringSet@{
            remove(value)
            preferences.edit()
                .remove(key)
                .apply { putStringSet(key, this@stringSet) }
                .also { it.apply() }
        }
    }
}
