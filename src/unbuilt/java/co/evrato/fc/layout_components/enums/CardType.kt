package co.evrato.fc.layout_components.enums

/**
 * Groups element types into card categories keyed by a type string. byLabel matches type exactly
 * and case-sensitively and falls back to UNKNOWN, whose subTypes array is empty.
 */
enum class CardType(val type: String, val subTypes: Array<ElementType>) {
    MEDIA("media", arrayOf(ElementType.VIDEO, ElementType.PODCAST, ElementType.PLAYER_LAYER)),
    EDITORIAL("editorial", arrayOf(ElementType.ARTICLE, ElementType.GALLERY)),
    /**
     * Each element type appears in exactly one card's subTypes, except ElementType.UNKNOWN, which
     * appears in none.
     */
    INTERACTIVE("interactive", arrayOf(ElementType.QUIZ, ElementType.MQQ, ElementType.PERSONALITY_QUIZ, ElementType.PREDICTION, ElementType.POLL, ElementType.SWINGOMETER, ElementType.SWIPER, ElementType.PANKING_POLL, ElementType.RATER, ElementType.AUDITION_GAME, ElementType.LIVE_PLAY, ElementType.LIVE_PLAY_RESULTS, ElementType.AUDITION_RATER)),
    TWITTER("twitter", arrayOf(ElementType.TWITTER)),
    INSTAGRAM("instagram", arrayOf(ElementType.INSTAGRAM)),
    MPU("mpu", arrayOf(ElementType.MPU)),
    PROMO("promo", arrayOf(ElementType.PROMO)),
    UNKNOWN("unknown", arrayOf());

    companion object {
        fun byLabel(type: String) = values()
            .filter { type.contentEquals(it.type) }
            .getOrElse(0) { UNKNOWN }
    }
}
