/*
 * Parses a padded integer string; non-numeric text throws NumberFormatException.
 */
@file:JvmName("ColourModelKt")

package co.evrato.fc.layout_components.models.appearance

public fun String.trimInt() : Int {
	return this.trim().toInt()
}
