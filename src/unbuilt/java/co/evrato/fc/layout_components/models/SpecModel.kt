/*
 * Describes a theme's card specs as Gson reads them. It holds a pool of stack layouts, plus a
 * padding, an ordered list of layout references and an appearance reference for each of seven card
 * kinds, along with mock element data. Each get...Card method passes its kind's fields and a given
 * ElementDataModel to CardModel. Before that, getCardContents swaps the reference list for the
 * matching layouts from the pool. The pool is read at call time, so it must be filled before any
 * card is built.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.enums.CardType
import com.google.gson.annotations.SerializedName

/**
 * Fields come in threes per card kind, keyed by snake_case JSON names, so a new kind needs all
 * three plus a builder method below.
 */
class SpecModel(
        @SerializedName("layouts_dictionary")
        var layouts: ArrayList<StackModel>? = ArrayList(),
        
        @SerializedName("theme_media_card_padding_dimen")
        var mediaPadding: Int,
        @SerializedName("theme_media_card_layout_contents")
        var mediaContents: ArrayList<LayoutReference> = ArrayList(),
        @SerializedName("theme_media_card_appearance_reference")
        var mediaAppearanceReference: String,
        
        @SerializedName("theme_editorial_card_padding_dimen")
        var editorialPadding: Int,
        @SerializedName("theme_editorial_card_layout_contents")
        var editorialContents: ArrayList<LayoutReference> = ArrayList(),
        @SerializedName("theme_editorial_card_appearance_reference")
        var editorialAppearanceReference: String,
        
        @SerializedName("theme_interactive_card_padding_dimen")
        var interactivePadding: Int,
        @SerializedName("theme_interactive_card_layout_contents")
        var interactiveContents: ArrayList<LayoutReference> = ArrayList(),
        @SerializedName("theme_interactive_card_appearance_reference")
        var interactiveAppearanceReference: String,
        
        @SerializedName("theme_twitter_card_padding_dimen")
        var twitterPadding: Int,
        @SerializedName("theme_twitter_card_layout_contents")
        var twitterContents: ArrayList<LayoutReference> = ArrayList(),
        @SerializedName("theme_twitter_card_appearance_reference")
        var twitterAppearanceReference: String,
        
        @SerializedName("theme_instagram_card_padding_dimen")
        var instagramPadding: Int,
        @SerializedName("theme_instagram_card_layout_contents")
        var instagramContents: ArrayList<LayoutReference> = ArrayList(),
        @SerializedName("theme_instagram_card_appearance_reference")
        var instagramAppearanceReference: String,
        
        @SerializedName("theme_mpu_card_padding_dimen")
        var mpuPadding: Int,
        @SerializedName("theme_mpu_card_layout_contents")
        var mpuContents: ArrayList<LayoutReference> = ArrayList(),
        @SerializedName("theme_mpu_card_appearance_reference")
        var mpuAppearanceReference: String,
        
        @SerializedName("theme_promo_card_padding_dimen")
        var promoPadding: Int,
        @SerializedName("theme_promo_card_layout_contents")
        var promoContents: ArrayList<LayoutReference> = ArrayList(),
        @SerializedName("theme_promo_card_appearance_reference")
        var promoAppearanceReference: String,
        
        @SerializedName("mock_data")
        var mockData: ArrayList<ElementDataModel> = ArrayList()
) {

    // Resolves each reference to the first layout whose reference matches, ignoring case
    fun getCardContents(references: ArrayList<LayoutReference>?): ArrayList<StackModel> {
        // The result follows the order of the references, not the pool, and a reference with no
        // match adds nothing, so the list can be shorter than the input.
        val contents = ArrayList<StackModel>()
        // A null reference list gives an empty result instead of failing.
        references?.let {
            for (reference in it) {
                // A null layout pool likewise skips every reference.
                layouts?.let { layouts ->
                    for (layout in layouts) {
                        // Both sides are lowercased with the default locale. For example,
                        // references [hero, Body] against pool [body, HERO] give [HERO, body].
                        if (reference.layoutReference.toLowerCase().contentEquals(layout.reference.toLowerCase())) {
                            contents.add(layout)
                            // Stopping at the first match means a later layout sharing the same
                            // reference is never picked, while a reference listed twice adds the
                            // same layout twice.
                            break
                        }
                    }
                }
            }
        }
        return contents
    }

    // Each builder makes a new CardModel per call, with arguments in the order padding, kind,
    // resolved layouts, given data, appearance reference.
    fun getEditorialCard(elementData: ElementDataModel): CardModel = CardModel(
        editorialPadding,
        CardType.EDITORIAL,
        getCardContents(editorialContents),
        elementData,
        editorialAppearanceReference
    )

    fun getInstagramCard(elementData: ElementDataModel): CardModel = CardModel(
        instagramPadding,
        CardType.INSTAGRAM,
        getCardContents(instagramContents),
        elementData,
        instagramAppearanceReference
    )

    fun getInteractiveCard(elementData: ElementDataModel): CardModel = CardModel(
        interactivePadding,
        CardType.INTERACTIVE,
        getCardContents(interactiveContents),
        elementData,
        interactiveAppearanceReference
    )

    // MPU cards go through the same lookup, so an empty or fully unmatched mpuContents yields a
    // card with no layouts.
    fun getMPUCard(elementData: ElementDataModel): CardModel = CardModel(
        mpuPadding,
        CardType.MPU,
        getCardContents(mpuContents),
        elementData,
        mpuAppearanceReference
    )

    fun getMediaCard(elementData: ElementDataModel): CardModel = CardModel(
        mediaPadding,
        CardType.MEDIA,
        getCardContents(mediaContents),
        elementData,
        mediaAppearanceReference
    )

    fun getPromoCard(elementData: ElementDataModel): CardModel = CardModel(
        promoPadding,
        CardType.PROMO,
        getCardContents(promoContents),
        elementData,
        promoAppearanceReference
    )

    // Fields of another kind passed here would still compile because every kind uses the same Int,
    // list and String types, so each builder must pair its own fields with its CardType.
    fun getTwitterCard(elementData: ElementDataModel): CardModel = CardModel(
        twitterPadding,
        CardType.TWITTER,
        getCardContents(twitterContents),
        elementData,
        twitterAppearanceReference
    )

    //region Spec API and Global Theming Encapsulated Classes

    class LayoutReference( //LayoutsDictionary.reference
        @SerializedName("layout_reference")
        var layoutReference: String
    )

    //endregion
}
