package co.evrato.fancompanion.model

/**
 * Singular state of popup element
 *
 * @property isShowed : indicator that we have shown this element of a popup before
 * @property timeStampClicked : time stamp of click action if any
 */

class PromoteBuzzerState(
    var isShowed: Boolean,
    var timeStampClicked : Long) {
}
