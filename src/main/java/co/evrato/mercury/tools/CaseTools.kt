/*
 * Upper-cases a string's first character with root-locale rules, leaving the rest as given.
 */
package co.evrato.mercury.tools

import java.util.Locale

object CaseTools {
    fun capitalise(str: String) =
        StringBuilder().run {
            append(str.substring(0, 1).toUpperCase(Locale.ROOT))
            append(str.substring(1))
            toString()
        }
}
