/*
 * Immutable set of display strings for the age gate screen, including its button labels and
 * wrong-age error message.
 */
package co.evrato.fancompanion.model

data class AgeGateDataModel(
    val title: String,
    val mainInfo: String,
    val acceptButtonText: String,
    val popDoneButtonText: String,
    val birthdayDobLAbelText: String,
    val editTextLabelText: String,
    val errorTextWrongAge: String)
