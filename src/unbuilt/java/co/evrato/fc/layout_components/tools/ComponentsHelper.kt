/*
 * Builds a ready View for one ComponentReference, taking content from the ElementDataModel and
 * styling from the global theme model that ThemeGlobalHelper supplies. The single method reads the
 * theme once and then uses a when to choose a component class. It passes each class only the
 * typography, appearance or colour settings it needs. A few branches first look up values by
 * elementData.type, such as title overrides, label text or aspect ratio, before they fall back to
 * global values. If no theme is available, every reference yields a SpacerComponent instead.
 */
package co.evrato.fc.layout_components.tools

import android.content.Context
import android.view.View

import co.evrato.fc.layout_components.enums.Alignment
import co.evrato.fc.layout_components.enums.ComponentReference
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.views.components.AdBannerComponent
import co.evrato.fc.layout_components.views.components.DateLabelComponent
import co.evrato.fc.layout_components.views.components.ElementMediaComponent
import co.evrato.fc.layout_components.views.components.ElementTypeIconComponent
import co.evrato.fc.layout_components.views.components.ElementTypeLabelComponent
import co.evrato.fc.layout_components.views.components.GuidanceLabelComponent
import co.evrato.fc.layout_components.views.components.GuidanceOverlayComponent
import co.evrato.fc.layout_components.views.components.PagingIndicatorComponent
import co.evrato.fc.layout_components.views.components.ReactionsComponent
import co.evrato.fc.layout_components.views.components.ShareComponent
import co.evrato.fc.layout_components.views.components.SocialCaptionComponent
import co.evrato.fc.layout_components.views.components.SocialHeaderComponent
import co.evrato.fc.layout_components.views.components.SpacerComponent
import co.evrato.fc.layout_components.views.components.StateLabelComponent
import co.evrato.fc.layout_components.views.components.TextButtonComponent
import co.evrato.fc.layout_components.views.components.TitleLabelComponent

object ComponentsHelper {
    /**
     * A new component instance is built on every call; nothing is cached here.
     */
    fun getComponentByReference(context: Context, componentReference: ComponentReference, elementData: ElementDataModel): View {
        // With no global theme the method returns an empty SpacerComponent for any reference, so
        // callers still receive a non-null View.
        val globalThemeModel = ThemeGlobalHelper.getGlobalThemeModel()
            ?: return SpacerComponent(context)

        // The when is an expression with no else branch, so it must stay exhaustive: a new
        // ComponentReference value without a branch here will not compile.
        return when (componentReference) {
            ComponentReference.TITLE_LABEL -> {
                // Overrides apply field by field: typography and alignment each fall back to the
                // global title settings on their own, so an override that sets only typography
                // still uses the global alignment.
                val overridesByType = ThemeGlobalHelper.getTitleOverridesByType(
                    elementData.type
                )
                TitleLabelComponent(
                    context,
                    elementData.title,
                    overridesByType?.typography ?: globalThemeModel.titleLabelTypography,
                    Alignment.byLabel(
                        overridesByType?.textAlignment ?: globalThemeModel.titleLabelAlignmentSetting
                    )
                )
            }

            // The label text is looked up from the element's type rather than taken from
            // elementData, while its styling always comes from the global theme.
            ComponentReference.ELEMENT_TYPE_LABEL -> ElementTypeLabelComponent(
                context,
                ThemeGlobalHelper.getLabelTextByType(elementData.type),
                globalThemeModel.elementTypeLabelTypography,
                globalThemeModel.elementTypeLabelAppearance
            )

            // Primary and secondary buttons share one class, and the final boolean is true only
            // for the primary variant.
            ComponentReference.TEXT_BUTTON_PRIMARY -> TextButtonComponent(
                context,
                globalThemeModel.primaryButtonTypography,
                globalThemeModel.primaryButtonAppearance,
                true
            )

            ComponentReference.TEXT_BUTTON_SECONDARY -> TextButtonComponent(
                context,
                globalThemeModel.secondaryButtonTypography,
                globalThemeModel.secondaryButtonAppearance,
                false
            )

            // The theme's dateFormat is passed along with the raw elementData.date, so the
            // formatting happens inside DateLabelComponent.
            ComponentReference.DATE_LABEL -> DateLabelComponent(
                context,
                globalThemeModel.dateFormat,
                elementData.date,
                globalThemeModel.dateLabelTypography,
                globalThemeModel.dateLabelAppearance
            )

            ComponentReference.STATE_LABEL -> StateLabelComponent(
                context,
                globalThemeModel.stateLabelTypography,
                globalThemeModel.stateLabelAppearance
            )

            // Reactions need the whole element as well as the theme's reactionSets, unlike the
            // label branches, which take only styling.
            ComponentReference.REACTIONS -> ReactionsComponent(
                context,
                globalThemeModel.reactionSets,
                elementData
            )

            ComponentReference.SHARE -> ShareComponent(
                context,
                globalThemeModel.shareTypography
            )

            ComponentReference.GUIDANCE -> GuidanceLabelComponent(
                context,
                globalThemeModel.guidanceLabelTypography,
                globalThemeModel.guidanceLabelAppearance
            )

            // This branch and the two social branches below pass the whole theme model and
            // element, so those components choose their own settings.
            ComponentReference.GUIDANCE_OVERLAY -> {
                GuidanceOverlayComponent(
                    context,
                    elementData,
                    globalThemeModel
                )
            }

            ComponentReference.SOCIAL_HEADER -> {
                SocialHeaderComponent(
                    context,
                    elementData,
                    globalThemeModel
                )
            }

            ComponentReference.SOCIAL_CAPTION -> {
                SocialCaptionComponent(
                    context,
                    elementData,
                    globalThemeModel
                )
            }

            // The paging indicator takes only theme values: an appearance and separate inactive
            // and active colours.
            ComponentReference.PAGING_INDICATOR -> {
                PagingIndicatorComponent(
                    context,
                    globalThemeModel.pagingIndicatorAppearance,
                    globalThemeModel.pagingIndicatorInactiveColour,
                    globalThemeModel.pagingIndicatorActiveColour
                )
            }

            ComponentReference.ELEMENT_MEDIA_COMPONENT -> {
                // The aspect ratio is looked up by element type, and the theme's mute and unmute
                // icons are handed to the media component.
                ElementMediaComponent(
                    context,
                    ThemeGlobalHelper.getAspectRatioByType(elementData.type),
                    elementData,
                    globalThemeModel.theme_video_player_mute_icon,
                    globalThemeModel.theme_video_player_unmute_icon
                )
            }

            // The ad banner takes no theme settings, only the element.
            ComponentReference.AD_BANNER -> {
                AdBannerComponent(
                    context,
                    elementData
                )
            }

            // This is the same plain view returned when no theme is available.
            ComponentReference.SPACER -> SpacerComponent(context)
            ComponentReference.ELEMENT_TYPE_ICON ->  ElementTypeIconComponent(context,elementData)
        }
    }
}
