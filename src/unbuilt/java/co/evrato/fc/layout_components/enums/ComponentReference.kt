package co.evrato.fc.layout_components.enums

/**
 * Names the building blocks of a card layout by their label strings, each ending in "_component".
 */
enum class ComponentReference(val label: String) {
    TITLE_LABEL("title_label_component"),
    ELEMENT_TYPE_ICON("element_type_icon_component"),
    ELEMENT_TYPE_LABEL("element_type_label_component"),
    ELEMENT_MEDIA_COMPONENT("element_media_component"),
    DATE_LABEL("date_label_component"),
    STATE_LABEL("state_label_component"),
    REACTIONS("reactions_component"),
    SHARE("share_component"),
    /**
     * Enum names don't always match labels: GUIDANCE is "guidance_label_component" and
     * TEXT_BUTTON_PRIMARY is "primary_button_component", so look labels up through byLabel.
     */
    GUIDANCE("guidance_label_component"),
    GUIDANCE_OVERLAY("guidance_overlay_component"),
    SOCIAL_HEADER("social_header_component"),
    SOCIAL_CAPTION("social_caption_component"),
    PAGING_INDICATOR("paging_indicator_component"),
    TEXT_BUTTON_PRIMARY("primary_button_component"),
    TEXT_BUTTON_SECONDARY("secondary_button_component"),
    AD_BANNER("ad_banner_component"),
    SPACER("spacer_component");

    companion object {
        /**
         * Any unmatched label, including a bare "title_label", resolves to SPACER.
         */
        fun byLabel(label: String) = values()
            .filter { label.contentEquals(it.label) }
            .getOrElse(0) { SPACER }
    }
}
