/*
 * Small string helpers for truncating to a maximum length and for swapping spaces for underscores.
 */
package co.evrato.mercury.tools

object TextTools {

    fun cutByLength(input: String, maxLength: Int): String {
        var newValue = input

        if (input.length > maxLength) {
            newValue = input.substring(0, maxLength)
        }

        return newValue
    }

    fun replaceAllSpacesToUnderscore(input: String): String {
        // Only the space character is replaced; tabs and other whitespace stay.
        return input.replace(" ".toRegex(), "_")
    }

}
