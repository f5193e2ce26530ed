/*
 * Decides whether an element may be shown given isLegalAge: MPU and ad scroller elements are
 * blocked only when the element opts into the age gate and isLegalAge is false, and all other
 * elements pass.
 */
package co.evrato.fancompanion.model

import co.evrato.fancompanion.lvis.LViSBridge
import kotlin.jvm.JvmField
import uk.co.evrato.lvis.model.elements.base.Element

class AgeGateChecking(@JvmField var isLegalAge: Boolean) {

    fun isBlockedForMpu(useAgeGateMpu: Boolean): Boolean {
        return useAgeGateMpu && !isLegalAge
    }

    fun isBlockedForAdScroller(useAgeGateAdScroller: Boolean): Boolean {
        return useAgeGateAdScroller && !isLegalAge
    }

    fun isAllowed(element: Element): Boolean {
        // MPU is checked first, so an element matching both types uses only its MPU flag.
        return if (LViSBridge.isMPUElement(element)) {
            !isBlockedForMpu(LViSBridge.Parser.useAgeGateMPU(element))
        } else if (LViSBridge.isAdScrollerElement(element)) {
            !isBlockedForAdScroller(LViSBridge.Parser.useAgeGateAdScroller(element))
        } else {
            true
        }
    }
}
