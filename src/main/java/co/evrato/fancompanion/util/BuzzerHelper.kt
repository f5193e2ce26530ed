/*
 * Persists which buzzer skin is selected and which skins are unlocked, and pushes both to the
 * React bridge. Every stored key is the base key plus "/" and the current project UUID, so each
 * project keeps its own values. Reads are checked against the skin list from AppSetup: a stale
 * selection falls back to the first skin, and unlocked keys no longer in the list are dropped.
 */
package co.evrato.fancompanion.util

import android.text.TextUtils
import android.util.Log
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.model.BuzzerSkin
import co.evrato.mercury.tools.PrefsTools
import uk.co.evrato.lvis.core.LViS

object BuzzerHelper {
    private val tag: String = BuzzerHelper::class.java.simpleName
    private var currentSkinKey = "KEY_CURRENT_SKIN"
    private var unlockedSkinsKey = "KEY_UNLOCKED_SKINS"
    private fun saveUnlockedSkins(unlocked: Set<String>) {
        PrefsTools.writeSet(unlockedSkinsKey + "/" + LViS.getInstance().projectUuid, unlocked)
    }

    fun isSkinExists(key: String): Boolean {
        // Linear scan by key; requires the skin list to be non-null.
        for (item in AppSetup.getBuzzerSkins()!!) {
            if (item.key == key) return true
        }
        return false
    }

    fun readCurrentSkin(): String {
        val skins = AppSetup.getBuzzerSkins()
        var skin = PrefsTools.readString(
            currentSkinKey + "/" + LViS.getInstance().projectUuid
        )
        // Falls back to the first skin when nothing is stored or the stored key is gone, e.g.
        // stored "gold" with skins [red, blue] gives "red"; with a null or empty skin list the
        // stored string is returned unchanged.
        if (skins != null && skins.isNotEmpty()) {
            if (!TextUtils.isEmpty(skin)) {
                if (!isSkinExists(skin)) {
                    skin = skins[0].key
                }
            } else {
                skin = skins[0].key
            }
        }
        return skin
    }

    fun readUnlockedSkins(): MutableSet<String> {
        val unlocked = PrefsTools.readSet(
            unlockedSkinsKey + "/" + LViS.getInstance().projectUuid
        )
        val skins = AppSetup.getBuzzerSkins()
        // Removal goes through the iterator to avoid a ConcurrentModificationException
        val iterator = unlocked.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            var containsSkin = false
            for (skin in skins!!) {
                if (item == skin.key) {
                    containsSkin = true
                    break
                }
            }
            if (!containsSkin) iterator.remove()
        }
        return unlocked
    }

    fun writeCurrentSkin(key: String) {
        PrefsTools.writeString(
            currentSkinKey + "/" + LViS.getInstance().projectUuid, key
        )
    }

    /**
     * Saves the filtered set, so stale keys are purged from storage along with the removed one.
     */
    fun removeUnlockedSkin(key: String) {
        val unlocked = readUnlockedSkins()
        val removed = unlocked.remove(key)
        saveUnlockedSkins(unlocked)
        Log.d(tag, "removeUnlockedSkin: $key")
        Log.d(tag, "removeUnlockedSkin: $removed")
    }

    fun updateBuzzer() {
        val unlocked = readUnlockedSkins()
        val currentSkin = readCurrentSkin()
        Log.d(tag, "updateBuzzer currentSkin: $currentSkin")
        RMApplication.reactBridge.sendPrimaryBuzzerUpdate(currentSkin, unlocked)
    }
}
