package co.evrato.fancompanion.model

/**
 * Holds elements of the popup
 *
 * @property elements : Map of elements to be shown
 */
class PromoteBuzzerPopup {
    /**
     * Null until assigned, which callers must tell apart from an empty map.
     */
    var elements : HashMap<String, PromoteBuzzerState>? = null
}
