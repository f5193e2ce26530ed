/*
 * Declares typed access to three sources: Android resources addressed by integer id, app settings
 * addressed by string key, and key-value storage that is also writable. Resources and settings are
 * read-only here, and storage has a long reader but no long writer.
 */
package co.evrato.fancompanion.util.data

/*
the repository for getting and saving data in/from Android resources, Shared Pref,
    and Settings
 */
interface DataStorageRepository {
    fun getStringFromAndroidResource(key: Int): String
    fun getStringFromAndroidResource(key: Int, vararg args: Any): String
    fun getBooleanFromAndroidResource(key: Int): Boolean

    fun getStringFromSettings(key: String): String
    fun getBooleanFromSettings(key: String): Boolean

    fun getIntFromStorage(key: String): Int
    fun getLongFromStorage(key: String): Long
    fun getStringFromStorage(key: String): String
    fun getBooleanFromStorage(key: String): Boolean
    fun getStringSetFromStorage(key: String): Set<String>

    fun writeIntToStorage(key: String, count: Int)
    fun writeStringToStorage(key: String, value: String)
    fun writeBooleanToStorage(key: String, value: Boolean)
    fun writeStringSetToStorage(key: String, value: MutableSet<String>)
}
