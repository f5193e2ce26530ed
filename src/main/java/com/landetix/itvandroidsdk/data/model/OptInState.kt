/*
 * Maps opt-in state names to enum constants, with UNKNOWN as the result for names it does not
 * recognise.
 */
package com.landetix.itvandroidsdk.data.model

enum class OptInState(val jsonName: String) {
    UNKNOWN("unknown"),
    NO_DECISION("no-decision"),
    OPT_OUT("opt-out"),
    OPT_IN_SOFT("soft-opt-in"),
    OPT_IN_HARD("hard-opt-in"),
    OPT_IN_HARD_RCS("hard-opt-in-rcs"),
    AD("ad");

    companion object {
        /**
         * Accepts null, and since no constant has a null jsonName, null gives UNKNOWN, as does any
         * unmatched or differently cased string.
         */
        fun fromJson(json : String?): OptInState {
            for (value in values()) {
                if (value.jsonName == json)
                    return value
            }
            return UNKNOWN
        }
    }
}
