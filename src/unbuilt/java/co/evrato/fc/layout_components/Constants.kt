/*
 * Shared layout defaults: a day-first date pattern, an elevation and a button height.
 */
package co.evrato.fc.layout_components

object Constants {

    val DEFAULT_DATE_FORMAT = "dd/MM/yyyy"

    val DEFAULT_ELEVATION = 8
    val DEFAULT_BUTTON_HEIGHT = 48

}
