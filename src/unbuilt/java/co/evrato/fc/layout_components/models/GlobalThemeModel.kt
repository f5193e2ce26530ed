/*
 * Holds a theme configuration read from the JSON keys named in its SerializedName annotations, and
 * exposes its styling through getter methods. Most component styles are stored as reference
 * strings rather than as objects; each getter passes one reference to a static ThemeGlobalHelper
 * method and returns the nullable typography, appearance or colour model that comes back.
 * Background images are stored without a scheme, and the two background getters add "https:" each
 * time they are read. Plain settings such as aspect ratios, label icons, label texts and account
 * names are public mutable properties that callers read directly. The helper receives only the
 * reference string, so what a getter returns depends on the helper's own state, not on the
 * dictionaries held by the instance it is called on.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.ColourModel
import co.evrato.fc.layout_components.models.appearance.FontModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper

import com.google.gson.annotations.SerializedName

/**
 * Constructor parameters double as properties. Those whose names start with an underscore hold
 * unresolved references or paths without a scheme, and are meant to be read through the getters
 * below; the rest are used as they are. Each parameter with a SerializedName is filled from that
 * JSON key. The snake_case label and video player parameters have no annotation, so they bind to a
 * key spelled like their own name, and renaming one changes which key fills it. The dictionary,
 * override and reaction lists default to empty lists only when the object is built from Kotlin
 * code.
 */
class GlobalThemeModel(
    @SerializedName("theme_global_background_image") private val _backgroundPhone: String,
    @SerializedName("theme_global_background_tablet_image") private val _backgroundTablet: String,
    @SerializedName("theme_settings_localisation_date_locale_setting") var dateFormat: String,
    @SerializedName("theme_reactions_component_reaction_sets") var reactionSets: ArrayList<ReactionModel>? = arrayListOf(),
    var theme_global_labels_article_icon: String,
    var theme_global_labels_gallery_icon: String,
    var theme_global_labels_video_icon: String,
    var theme_global_labels_quiz_question_icon: String,
    var theme_global_labels_multi_question_quiz_icon: String,
    var theme_global_labels_personality_quiz_icon: String,
    var theme_global_labels_prediction_icon: String,
    var theme_global_labels_poll_icon: String,
    var theme_global_labels_swingometer_icon: String,
    var theme_global_labels_swiper_icon: String,
    var theme_global_labels_ranking_poll_icon: String,
    var theme_global_labels_rater_icon: String,
    var theme_global_labels_audition_game_icon: String,
    var theme_global_labels_live_play_icon: String,
    var theme_global_labels_live_play_results_icon: String,
    var theme_global_labels_audition_rater_icon: String,
    var theme_global_labels_podcast_icon: String,
    var theme_global_labels_player_layer_icon: String,
    var theme_global_labels_instagram_icon: String,
    var theme_global_labels_stweet_icon: String,
    var theme_global_labels_article_text_string: String,
    var theme_global_labels_gallery_text_string: String,
    var theme_global_labels_video_text_string: String,
    var theme_global_labels_quiz_question_text_string: String,
    var theme_global_labels_multi_question_quiz_text_string: String,
    var theme_global_labels_personality_quiz_text_string: String,
    var theme_global_labels_prediction_text_string: String,
    var theme_global_labels_poll_text_string: String,
    var theme_global_labels_swingometer_text_string: String,
    var theme_global_labels_swiper_text_string: String,
    var theme_global_labels_ranking_poll_text_string: String,
    var theme_global_labels_rater_text_string: String,
    var theme_global_labels_audition_game_text_string: String,
    var theme_global_labels_live_play_text_string: String,
    var theme_global_labels_live_play_results_text_string: String,
    var theme_global_labels_audition_rater_text_string: String,
    var theme_global_labels_podcast_text_string: String,
    var theme_global_labels_player_layer_text_string: String,
    var theme_global_labels_instagram_text_string: String,
    var theme_global_labels_stweet_text_string: String,
    var theme_video_player_mute_icon: String,
    var theme_video_player_unmute_icon: String,
    @SerializedName("colour_dictionary") var colourDictionary: ArrayList<ColourModel> = arrayListOf(),
    @SerializedName("gradient_dictionary") var gradientDictionary: ArrayList<GradientModel> = arrayListOf(),
    @SerializedName("font_dictionary") var fontDictionary: ArrayList<FontModel> = arrayListOf(),
    @SerializedName("typography_dictionary") var typographyDictionary: ArrayList<TypographyModel> = arrayListOf(),
    @SerializedName("appearance_dictionary") var appearanceDictionary: ArrayList<AppearanceModel> = arrayListOf(),
    @SerializedName("theme_title_label_component_typography_reference") var _titleLabelTypographyReference: String,
    @SerializedName("theme_title_label_component_text_alignment_setting") var titleLabelAlignmentSetting: String,
    @SerializedName("theme_title_label_component_override_options") var titleLabelOverrides: ArrayList<OverrideOptionModel> = arrayListOf(),
    @SerializedName("theme_element_type_label_component_typography_reference") var _elementTypeLabelTypographyReference: String,
    @SerializedName("theme_element_type_label_component_appearance_reference") var _elementTypeAppearanceReference: String,
    @SerializedName("theme_primary_button_typography_reference") var _primaryButtonTypographyReference: String,
    @SerializedName("theme_primary_button_appearance_reference") var _primaryButtonAppearanceReference: String,
    @SerializedName("theme_secondary_button_typography_reference") var _secondaryButtonTypographyReference: String,
    @SerializedName("theme_secondary_button_appearance_reference") var _secondaryButtonAppearanceReference: String,
    @SerializedName("theme_date_label_component_typography_reference") var _dateLabelTypographyReference: String,
    @SerializedName("theme_date_label_component_appearance_reference") var _dateLabelAppearanceReference: String,
    @SerializedName("theme_state_label_component_typography_reference") var _stateLabelTypographyReference: String,
    @SerializedName("theme_state_label_component_appearance_reference") var _stateLabelAppearanceReference: String,
    @SerializedName("theme_guidance_label_component_typography_reference") var _guidanceLabelTypographyReference: String,
    @SerializedName("theme_guidance_label_component_appearance_reference") var _guidanceLabelAppearanceReference: String,
    @SerializedName("theme_share_component_typography_reference") var _shareTypographyReference: String,
    @SerializedName("theme_share_component_arrangement_setting") var shareArrangementSetting: String,
    @SerializedName("theme_share_component_unselected_icon") var shareUnselectedIcon: String,
    @SerializedName("theme_share_component_selected_icon") var shareSelectedIcon: String,
    @SerializedName("theme_twitter_social_header_component_account_name_typography_reference") var _socialHeaderTwitterAccountNameTypographyReference: String,
    @SerializedName("theme_twitter_social_header_component_account_handle_typography_reference") var _socialHeaderTwitterAccountHandleTypographyReference: String,
    @SerializedName("theme_twitter_social_header_component_brand_icon") var _socialHeaderTwitterBrandIcon: String,
    @SerializedName("theme_instagram_social_header_component_account_name_typography_reference") var _socialHeaderInstagramAccountNameTypographyReference: String,
    @SerializedName("theme_instagram_social_header_component_account_handle_typography_reference") var _socialHeaderInstagramAccountHandleTypographyReference: String,
    @SerializedName("theme_instagram_social_header_component_brand_icon") var _socialHeaderInstagramBrandIcon: String,
    @SerializedName("theme_twitter_social_caption_component_body_typography_reference") var _socialCaptionTwitterBodyTypographyReference: String,
    @SerializedName("theme_twitter_social_caption_component_link_typography_reference") var _socialCaptionTwitterLinkTypographyReference: String,
    @SerializedName("theme_instagram_social_caption_component_body_typography_reference") var _socialCaptionInstagramBodyTypographyReference: String,
    @SerializedName("theme_instagram_social_caption_component_link_typography_reference") var _socialCaptionInstagramLinkTypographyReference: String,
    @SerializedName("theme_guidance_overlay_component_background_appearance_reference") var _guidanceOverlayBackgroundAppearanceReference: String,
    @SerializedName("theme_guidance_overlay_component_title_typography_reference") var _guidanceOverlayTitleTypographyReference: String,
    @SerializedName("theme_guidance_overlay_component_subtitle_typography_reference") var _guidanceOverlaySubtitleTypographyReference: String,
    @SerializedName("theme_paging_indicator_component_appearance_reference") var _pagingIndicatorAppearanceReference: String,
    @SerializedName("theme_paging_indicator_component_inactive_colour_reference") var _pagingIndicatorInactiveColourReference: String,
    @SerializedName("theme_paging_indicator_component_active_colour_reference") var _pagingIndicatorActiveColourReference: String,
    @SerializedName("theme_latest_instagram_account_handle_string") var instagramAccountHandle: String,
    @SerializedName("theme_latest_instagram_account_name_string") var instagramAccountName: String,
    @SerializedName("theme_latest_twitter_account_handle_string") var twitterAccountHandle: String,
    @SerializedName("theme_latest_twitter_account_name_string") var twitterAccountName: String,
    @SerializedName("theme_media_card_aspect_ratio_setting") var mediaAspectRatio: String,
    @SerializedName("theme_editorial_card_aspect_ratio_setting") var editorialAspectRatio: String,
    @SerializedName("theme_interactive_card_aspect_ratio_setting") var interactiveAspectRatio: String,
    @SerializedName("theme_twitter_card_aspect_ratio_setting") var twitterAspectRatio: String,
    @SerializedName("theme_instagram_card_aspect_ratio_setting") var instagramAspectRatio: String,
    @SerializedName("theme_mpu_card_aspect_ratio_setting") var mpuAspectRatio: String,
    @SerializedName("theme_promo_card_aspect_ratio_setting") var promoAspectRatio: String,
) {
    fun getBackgroundPhone(): String {
        return "https:$_backgroundPhone"
    }

    // Follows the same scheme rule as the phone getter, applied to the tablet image field. The
    // caller chooses between the two; this class does not check the device.
    fun getBackgroundTablet(): String {
        return "https:$_backgroundTablet"
    }

    // Passes the title label's reference string to the helper's typography lookup and returns its
    // result unchanged. A null result means no match, so callers must supply their own fallback.
    // The alignment setting and override list for this label are separate public fields and are
    // not applied here.
    fun getTitleLabelTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(_titleLabelTypographyReference)
    }

    // Resolves the element type label's typography from its reference and follows the title
    // getter's null rule.
    fun getElementTypeLabelTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(_elementTypeLabelTypographyReference)
    }

    // Uses the helper's appearance lookup, which is a separate call from the typography one. A
    // reference stored here must therefore name an appearance entry, not a typography entry.
    fun getElementTypeLabelAppearance(): AppearanceModel? {
        return ThemeGlobalHelper.getAppearanceByReference(_elementTypeAppearanceReference)
    }

    // Resolves the primary button's typography. It is looked up independently of the button's
    // appearance, so either one may be null while the other is not.
    fun getPrimaryButtonTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(_primaryButtonTypographyReference)
    }

    // Resolves the primary button's appearance through the appearance lookup.
    fun getPrimaryButtonAppearance(): AppearanceModel? {
        return ThemeGlobalHelper.getAppearanceByReference(_primaryButtonAppearanceReference)
    }

    // Resolves the secondary button's typography, following the same pattern as the primary button
    // getter.
    fun getSecondaryButtonTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(_secondaryButtonTypographyReference)
    }

    // Resolves the secondary button's appearance from its own reference field.
    fun getSecondaryButtonAppearance(): AppearanceModel? {
        return ThemeGlobalHelper.getAppearanceByReference(_secondaryButtonAppearanceReference)
    }

    // Resolves the date label's typography. The date format string is a separate public field and
    // plays no part here.
    fun getDateLabelTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(_dateLabelTypographyReference)
    }

    // Resolves the date label's appearance.
    fun getDateLabelAppearance(): AppearanceModel? {
        return ThemeGlobalHelper.getAppearanceByReference(_dateLabelAppearanceReference)
    }

    // Resolves the state label's typography from its reference.
    fun getStateLabelTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(_stateLabelTypographyReference)
    }

    // Resolves the state label's appearance from its reference.
    fun getStateLabelAppearance(): AppearanceModel? {
        return ThemeGlobalHelper.getAppearanceByReference(_stateLabelAppearanceReference)
    }

    // Resolves the guidance label's typography. This is distinct from the guidance overlay getters
    // further down, which read other fields.
    fun getGuidanceLabelTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(_guidanceLabelTypographyReference)
    }

    // Resolves the guidance label's appearance.
    fun getGuidanceLabelAppearance(): AppearanceModel? {
        return ThemeGlobalHelper.getAppearanceByReference(_guidanceLabelAppearanceReference)
    }

    // Resolves only the share component's typography. Its arrangement setting and its selected and
    // unselected icons stay raw strings, read directly from the public fields.
    fun getShareTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(_shareTypographyReference)
    }

    // Resolves the typography for the account name in the Twitter social header.
    fun getSocialHeaderTwitterAccountNameTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _socialHeaderTwitterAccountNameTypographyReference
        )
    }

    // Resolves the typography for the account handle in the Twitter social header. It reads a
    // different reference from the name getter, so the two can differ.
    fun getSocialHeaderTwitterAccountHandleTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _socialHeaderTwitterAccountHandleTypographyReference
        )
    }

    // Returns the stored icon string unchanged. Unlike the background getters, it adds no scheme.
    fun getSocialHeaderTwitterBrandIcon(): String {
        return _socialHeaderTwitterBrandIcon
    }

    // Resolves the typography for the account name in the Instagram social header.
    fun getSocialHeaderInstagramAccountNameTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _socialHeaderInstagramAccountNameTypographyReference
        )
    }

    // Resolves the typography for the account handle in the Instagram social header.
    fun getSocialHeaderInstagramAccountHandleTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _socialHeaderInstagramAccountHandleTypographyReference
        )
    }

    // Returns the Instagram brand icon string as stored, with no prefix added.
    fun getSocialHeaderInstagramBrandIcon(): String {
        return _socialHeaderInstagramBrandIcon
    }

    // Resolves the typography for the body text of a Twitter caption.
    fun getSocialCaptionTwitterBodyTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _socialCaptionTwitterBodyTypographyReference
        )
    }

    // Resolves the typography for links in a Twitter caption, kept separate from the body
    // typography so the two can be styled differently.
    fun getSocialCaptionTwitterLinkTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _socialCaptionTwitterLinkTypographyReference
        )
    }

    // Resolves the typography for the body text of an Instagram caption.
    fun getSocialCaptionInstagramBodyTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _socialCaptionInstagramBodyTypographyReference
        )
    }

    // Resolves the typography for links in an Instagram caption.
    fun getSocialCaptionInstagramLinkTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _socialCaptionInstagramLinkTypographyReference
        )
    }

    // Resolves the guidance overlay's background through the appearance lookup. The overlay's
    // title and subtitle below use typography lookups instead.
    fun getGuidanceOverlayBackgroundAppearance(): AppearanceModel? {
        return ThemeGlobalHelper.getAppearanceByReference(
            _guidanceOverlayBackgroundAppearanceReference
        )
    }

    // Resolves the typography for the guidance overlay title.
    fun getGuidanceOverlayTitleTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _guidanceOverlayTitleTypographyReference
        )
    }

    // Resolves the typography for the guidance overlay subtitle.
    fun getGuidanceOverlaySubtitleTypography(): TypographyModel? {
        return ThemeGlobalHelper.getTypographyByReference(
            _guidanceOverlaySubtitleTypographyReference
        )
    }

    // Resolves the paging indicator's appearance. Its two colours are resolved by the getters that
    // follow.
    fun getPagingIndicatorAppearance(): AppearanceModel? {
        return ThemeGlobalHelper.getAppearanceByReference(_pagingIndicatorAppearanceReference)
    }

    // Uses the helper's colour lookup, so the stored reference must name a colour entry rather
    // than an appearance or typography entry.
    fun getPagingIndicatorInactiveColour(): ColourModel? {
        return ThemeGlobalHelper.getColourByReference(_pagingIndicatorInactiveColourReference)
    }

    // Resolves the active colour independently of the inactive one. Either may be null, so a
    // caller drawing the indicator must handle each case on its own.
    fun getPagingIndicatorActiveColour(): ColourModel? {
        return ThemeGlobalHelper.getColourByReference(_pagingIndicatorActiveColourReference)
    }
}
