/*
 * Resolves theme values from the shared GlobalThemeModel held in globalThemeModel, which callers
 * must assign before any lookup. While it is null, every lookup falls back to null, an empty
 * string or RATIO_4_3. Reference lookups scan one of the model's dictionary lists for the first
 * exact match. Label icons, label texts and aspect ratios are picked per ElementType from fixed
 * fields of the model. cacheFonts downloads each font and writes its cached path back into that
 * FontModel, so fonts returned by getFontByReference carry a filepath only after their download
 * has emitted.
 */
package co.evrato.fc.layout_components.tools

import android.content.Context
import co.evrato.fc.layout_components.enums.AspectRatio
import co.evrato.fc.layout_components.enums.ElementType
import co.evrato.fc.layout_components.models.GlobalThemeModel
import co.evrato.fc.layout_components.models.GradientModel
import co.evrato.fc.layout_components.models.OverrideOptionModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.ColourModel
import co.evrato.fc.layout_components.models.appearance.FontModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import io.reactivex.Observable

object ThemeGlobalHelper {

    /**
     * Shared state read by every method here; replacing it changes the results of all later
     * lookups.
     */
    var globalThemeModel: GlobalThemeModel? = null
    private var fontToCacheLeft = 0

    /**
     * Builds one download observable per font and merges them, so the result emits each cached
     * file path as its download finishes, in completion order rather than dictionary order. With
     * no theme or an empty font dictionary, merging the empty list completes at once without
     * emitting anything.
     */
    fun cacheFonts(context: Context): Observable<String> {
        val fontDownloads: ArrayList<Observable<String>> = ArrayList()
        globalThemeModel?.apply {
            fontToCacheLeft = fontDictionary.size
            for (font in fontDictionary) {
                val dwlObserver = DownloadHelper.downloadAndCacheFontObservable(context, font.src)
                    .doOnNext { filepath ->
                        font.filepath = filepath
                    }
                fontDownloads.add(dwlObserver)
            }
        }

        return Observable.merge(fontDownloads)
    }

    /**
     * Null or empty references return null without scanning. Otherwise the whole dictionary is
     * filtered and the first exact, case-sensitive key match is returned, so duplicate keys
     * resolve to the earliest entry; for example, keys [a, b, a] and reference "a" yield the entry
     * at index 0.
     */
    fun getFontByReference(fontReference: String?): FontModel? {
        if (!fontReference.isNullOrEmpty()) {
            globalThemeModel?.fontDictionary?.filter { it.key.contentEquals(fontReference) }?.let { matchingFonts ->
                if (matchingFonts.isNotEmpty()) {
                    return matchingFonts[0]
                }
            }
        }

        return null
    }

    /**
     * Uses the same first-exact-match rule as getFontByReference, applied to the colour
     * dictionary.
     */
    fun getColourByReference(colourReference: String?): ColourModel? {
        if (!colourReference.isNullOrEmpty()) {
            globalThemeModel?.colourDictionary?.filter { it.key.contentEquals(colourReference) }?.let { matchingFonts ->
                if (matchingFonts.isNotEmpty()) {
                    return matchingFonts[0]
                }
            }
        }

        return null
    }

    /**
     * Uses the same first-exact-match rule, applied to the appearance dictionary.
     */
    fun getAppearanceByReference(appearanceReference: String?): AppearanceModel? {
        if (!appearanceReference.isNullOrEmpty()) {
            globalThemeModel?.appearanceDictionary?.filter { it.key.contentEquals(appearanceReference) }?.let { matchingFonts ->
                if (matchingFonts.isNotEmpty()) {
                    return matchingFonts[0]
                }
            }
        }

        return null
    }

    /**
     * Gradients match on their reference field rather than a key; otherwise this follows the same
     * first-match rule as the other lookups.
     */
    fun getGradientByReference(reference: String?): GradientModel? {
        if (!reference.isNullOrEmpty()) {
            globalThemeModel?.gradientDictionary?.filter { it.reference.contentEquals(reference) }?.let { matchingFonts ->
                if (matchingFonts.isNotEmpty()) {
                    return matchingFonts[0]
                }
            }
        }

        return null
    }

    /**
     * Uses the same first-exact-match rule, applied to the typography dictionary.
     */
    fun getTypographyByReference(typographyReference: String?): TypographyModel? {
        if (!typographyReference.isNullOrEmpty()) {
            globalThemeModel?.typographyDictionary?.filter { it.key.contentEquals(typographyReference) }?.let { matchingFonts ->
                if (matchingFonts.isNotEmpty()) {
                    return matchingFonts[0]
                }
            }
        }

        return null
    }

    /**
     * Types without their own branch, such as EVENT, PROMO or MPU, fall back to the poll icon
     * rather than to nothing.
     */
    fun getLabelIconByType(type: ElementType): String? {
        val valueToReturn = when (type) {
            ElementType.ARTICLE -> globalThemeModel?.theme_global_labels_article_icon
            ElementType.GALLERY -> globalThemeModel?.theme_global_labels_gallery_icon
            ElementType.VIDEO -> globalThemeModel?.theme_global_labels_video_icon
            ElementType.QUIZ -> globalThemeModel?.theme_global_labels_quiz_question_icon
            ElementType.MQQ -> globalThemeModel?.theme_global_labels_multi_question_quiz_icon
            ElementType.PERSONALITY_QUIZ -> globalThemeModel?.theme_global_labels_personality_quiz_icon
            ElementType.PREDICTION -> globalThemeModel?.theme_global_labels_prediction_icon
            ElementType.POLL -> globalThemeModel?.theme_global_labels_poll_icon
            ElementType.SWINGOMETER -> globalThemeModel?.theme_global_labels_swingometer_icon
            ElementType.SWIPER -> globalThemeModel?.theme_global_labels_swiper_icon
            ElementType.PANKING_POLL -> globalThemeModel?.theme_global_labels_ranking_poll_icon
            ElementType.RATER -> globalThemeModel?.theme_global_labels_rater_icon
            ElementType.AUDITION_GAME -> globalThemeModel?.theme_global_labels_audition_game_icon
            ElementType.LIVE_PLAY -> globalThemeModel?.theme_global_labels_live_play_icon
            ElementType.LIVE_PLAY_RESULTS -> globalThemeModel?.theme_global_labels_live_play_results_icon
            ElementType.AUDITION_RATER -> globalThemeModel?.theme_global_labels_audition_rater_icon
            ElementType.PODCAST -> globalThemeModel?.theme_global_labels_podcast_icon
            ElementType.PLAYER_LAYER -> globalThemeModel?.theme_global_labels_player_layer_icon
            ElementType.INSTAGRAM -> globalThemeModel?.theme_global_labels_instagram_icon
            ElementType.TWITTER -> globalThemeModel?.theme_global_labels_stweet_icon
            else -> globalThemeModel?.theme_global_labels_poll_icon
        }

        // Folds null and empty into an empty string, so despite the nullable return type this
        // method only returns non-null strings.
        return when {
            valueToReturn.isNullOrEmpty() -> ""
            else -> valueToReturn
        }
    }

    /**
     * Unlike the icon lookup, unlisted types get an empty string here instead of the poll label
     * text.
     */
    fun getLabelTextByType(type: ElementType): String {
        val valueToReturn = when (type) {
            ElementType.ARTICLE -> globalThemeModel?.theme_global_labels_article_text_string
            ElementType.GALLERY -> globalThemeModel?.theme_global_labels_gallery_text_string
            ElementType.VIDEO -> globalThemeModel?.theme_global_labels_video_text_string
            ElementType.QUIZ -> globalThemeModel?.theme_global_labels_quiz_question_text_string
            ElementType.MQQ -> globalThemeModel?.theme_global_labels_multi_question_quiz_text_string
            ElementType.PERSONALITY_QUIZ -> globalThemeModel?.theme_global_labels_personality_quiz_text_string
            ElementType.PREDICTION -> globalThemeModel?.theme_global_labels_prediction_text_string
            ElementType.POLL -> globalThemeModel?.theme_global_labels_poll_text_string
            ElementType.SWINGOMETER -> globalThemeModel?.theme_global_labels_swingometer_text_string
            ElementType.SWIPER -> globalThemeModel?.theme_global_labels_swiper_text_string
            ElementType.PANKING_POLL -> globalThemeModel?.theme_global_labels_ranking_poll_text_string
            ElementType.RATER -> globalThemeModel?.theme_global_labels_rater_text_string
            ElementType.AUDITION_GAME -> globalThemeModel?.theme_global_labels_audition_game_text_string
            ElementType.LIVE_PLAY -> globalThemeModel?.theme_global_labels_live_play_text_string
            ElementType.LIVE_PLAY_RESULTS -> globalThemeModel?.theme_global_labels_live_play_results_text_string
            ElementType.AUDITION_RATER -> globalThemeModel?.theme_global_labels_audition_rater_text_string
            ElementType.PODCAST -> globalThemeModel?.theme_global_labels_podcast_text_string
            ElementType.PLAYER_LAYER -> globalThemeModel?.theme_global_labels_player_layer_text_string
            ElementType.INSTAGRAM -> globalThemeModel?.theme_global_labels_instagram_text_string
            ElementType.TWITTER -> globalThemeModel?.theme_global_labels_stweet_text_string
            else -> ""
        }

        return when {
            valueToReturn.isNullOrEmpty() -> ""
            else -> valueToReturn
        }
    }

    /**
     * ARTICLE and EVENT share the editorial ratio, and VIDEO and GALLERY share the media ratio.
     * Every other unlisted type, such as POLL or QUIZ, uses the interactive ratio. How each label
     * string becomes an AspectRatio is left to AspectRatio.byLabel.
     */
    fun getAspectRatioByType(type: ElementType): AspectRatio {
        globalThemeModel?.let { themeModel ->
            when (type) {
                ElementType.ARTICLE, ElementType.EVENT -> {
                    return AspectRatio.byLabel(themeModel.editorialAspectRatio)
                }

                ElementType.VIDEO, ElementType.GALLERY -> {
                    return AspectRatio.byLabel(themeModel.mediaAspectRatio)
                }


                ElementType.TWITTER -> {
                    return AspectRatio.byLabel(themeModel.twitterAspectRatio)
                }

                ElementType.INSTAGRAM -> {
                    return AspectRatio.byLabel(themeModel.instagramAspectRatio)
                }

                ElementType.PROMO -> {
                    return AspectRatio.byLabel(themeModel.promoAspectRatio)
                }

                ElementType.MPU -> {
                    return AspectRatio.byLabel(themeModel.mpuAspectRatio)
                }

                else -> {
                    return AspectRatio.byLabel(themeModel.interactiveAspectRatio)
                }
            }
        }

        // Reached only when no theme model is set, since every branch of the when above returns.
        return AspectRatio.RATIO_4_3
    }

    /**
     * Walks the override list in order and returns the first option whose card type's subTypes
     * contain the given type. A missing list, an empty list or no match all give null.
     */
    fun getTitleOverridesByType(type: ElementType): OverrideOptionModel? {
        globalThemeModel?.titleLabelOverrides?.let { overridesOptions ->
            if (overridesOptions.isNullOrEmpty()) {
                return null
            }

            for (overridesOption: OverrideOptionModel in overridesOptions) {
                if (overridesOption.cardType.subTypes.contains(type)) {
                    return overridesOption
                }
            }
        }

        return null
    }
}
