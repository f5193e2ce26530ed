/*
 * Reads and writes the age-gate state in DataStorageRepository: whether the user passed the gate
 * and the date string saved for it. It also reports whether the age-gate feature is switched on in
 * settings.
 */
package co.evrato.fancompanion.ui.agegate

import co.evrato.fancompanion.util.data.DataStorageRepository

class AdvertisingDelegate constructor(private val repository: DataStorageRepository) {

    fun isUserLegalAge(): Boolean {
        return repository.getBooleanFromStorage(AGE_GATE_VERIFIED)
    }

    fun saveIsUserLegalAge(isLegalAgeGate: Boolean) {
        repository.writeBooleanToStorage(AGE_GATE_VERIFIED, isLegalAgeGate)
    }

    fun isUserDateLegalAgeExist() : String {
        return repository.getStringFromStorage(AGE_GATE_VERIFIED_DATE)
    }

    fun saveIsUserDateLegalAge(date: String) {
        repository.writeStringToStorage(AGE_GATE_VERIFIED_DATE, date)
    }

    fun isFeatureAgeGateEnable(): Boolean {
        val ageGateTopTag = "age_gate_enabled"
        // Only the exact string "true" turns the feature on; any other value, such as "True" or an
        // empty one, counts as off.
        return repository.getStringFromSettings(ageGateTopTag) == "true"
    }

}
