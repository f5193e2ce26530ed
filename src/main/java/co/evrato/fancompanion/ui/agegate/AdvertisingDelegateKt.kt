@file:JvmName("AdvertisingDelegateKt")

package co.evrato.fancompanion.ui.agegate

/** User legal age, as a negative offset in years */
const val USER_LEGAL_AGE = -18

/** Age gate verified tag */
const val AGE_GATE_VERIFIED = "age_gate_verified"

/** Age gate verified date tag */
const val AGE_GATE_VERIFIED_DATE = "age_gate_verified_date"
