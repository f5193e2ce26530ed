/*
 * Defines the tutorial pages in display order, each with title and subtitle keys and a drawable;
 * title and subtitle are looked up through AppSetup each time they are read rather than stored.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle.tutorial

import co.evrato.fancompanion.R
import co.evrato.fancompanion.lvis.AppSetup

enum class WhittlePollTutorialSteps(private val titleKey: String, private val subtitleKey: String, val imageResId: Int) {
    ONE("tectonic_whittle_poll_tutorial_step_one_title", "tectonic_whittle_poll_tutorial_step_one_subtitle", R.drawable.theme_tectonic_whittle_poll_tutorial_one_image),
    TWO("tectonic_whittle_poll_tutorial_step_two_title", "tectonic_whittle_poll_tutorial_step_two_subtitle", R.drawable.theme_tectonic_whittle_poll_tutorial_two_image),
    THREE("tectonic_whittle_poll_tutorial_step_three_title", "tectonic_whittle_poll_tutorial_step_three_subtitle", R.drawable.theme_tectonic_whittle_poll_tutorial_three_image),
    ;

    /**
     * Adding or reordering constants directly changes the pager's page count, page order and which
     * page counts as last.
     */
    val subtitle: String
        get() = AppSetup.getString(subtitleKey)

    val title: String
        get() = AppSetup.getString(titleKey)

}
