/*
 * Implements the repository by pure delegation: storage calls go to PrefsTools with the key
 * unchanged, resource ids to AndroidResourceManager, and settings keys to AppSetup. Unlike
 * BuzzerHelper, no project UUID is appended to the keys here.
 */
package co.evrato.fancompanion.util.data

import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.util.AndroidResourceManager
import co.evrato.mercury.tools.PrefsTools

/*
This class will provide access to values from Android resources, Shared Preferences, and Settings
 */
class DataStorageSettings(private val androidResourceManager: AndroidResourceManager) : DataStorageRepository {
    /**
     * Return types are inferred from the PrefsTools calls and must match the types the interface
     * declares.
     */
    override fun getStringFromStorage(key: String) = PrefsTools.readString(key)
    override fun getIntFromStorage(key: String) = PrefsTools.readInt(key)
    override fun getBooleanFromStorage(key: String) = PrefsTools.readBoolean(key)
    override fun getStringSetFromStorage(key: String) = PrefsTools.readSet(key)

    override fun writeIntToStorage(key: String, count: Int) = PrefsTools.writeInt(key, count)
    override fun writeStringToStorage(key: String, value: String) = PrefsTools.writeString(key, value)
    override fun writeBooleanToStorage(key: String, value: Boolean) = PrefsTools.writeBoolean(key, value)
    override fun writeStringSetToStorage(key: String, value: MutableSet<String>) = PrefsTools.writeSet(key, value)
    override fun getLongFromStorage(key: String): Long {
        return PrefsTools.readLong(key)
    }

    override fun getStringFromAndroidResource(key: Int): String = androidResourceManager.getString(key)
    /**
     * The spread operator passes the format arguments on as separate varargs instead of as one
     * array element.
     */
    override fun getStringFromAndroidResource(key: Int, vararg args: Any): String = androidResourceManager.getString(key, *args)
    override fun getBooleanFromAndroidResource(key: Int): Boolean = androidResourceManager.getBoolean(key)

    /**
     * Settings reads have no writer counterpart.
     */
    override fun getStringFromSettings(key: String): String = AppSetup.getString(key)
    override fun getBooleanFromSettings(key: String): Boolean = AppSetup.getBoolean(key)

}
