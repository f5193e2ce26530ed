/*
 * Compares two lists pairwise with ==, so element order matters.
 */
package co.evrato.mercury.tools

object ListTools {
    
    fun isEqual(list1: List<Any>, list2: List<Any>): Boolean {
        // The size check is needed because zip stops at the shorter list.
        if(list1.size != list2.size) return false
        return list1.zip(list2).all { (x, y) -> x == y }
    }
    
}
