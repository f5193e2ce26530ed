package co.evrato.fc.layout_components.enums

/**
 * Element kinds keyed by label. byLabel matches exactly and case-sensitively, falling back to
 * UNKNOWN.
 */
enum class ElementType(val label: String) {
    ARTICLE("article"),
    GALLERY("gallery"),
    VIDEO("video"),
    /**
     * Several labels differ from the enum name: QUIZ is "quiz_question", PANKING_POLL is
     * "ranking_poll" and TWITTER is "stweet".
     */
    QUIZ("quiz_question"),
    MQQ("multi_question_quiz"),
    PERSONALITY_QUIZ("personality_quiz"),
    PREDICTION("prediction"),
    POLL("poll"),
    SWINGOMETER("swingometer"),
    SWIPER("swiper"),
    PANKING_POLL("ranking_poll"),
    RATER("rater"),
    AUDITION_GAME("audition_game"),
    LIVE_PLAY("live_play"),
    LIVE_PLAY_RESULTS("live_play_results"),
    AUDITION_RATER("audition_rater"),
    PODCAST("podcast"),
    PLAYER_LAYER("player_layer"),
    TWITTER("stweet"),
    INSTAGRAM("instagram"),
    MPU("mpu"),
    PROMO("promo"),
    /**
     * Its own label is uppercase, so a lowercase "unknown" still gets here only through the
     * fallback.
     */
    UNKNOWN("UNKNOWN");

    companion object {
        fun byLabel(label: String) = values()
            .filter { label.contentEquals(it.label) }
            .getOrElse(0) { UNKNOWN }
    }
}
