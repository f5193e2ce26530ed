/*
 * Builds a vertical form in which each sponsor gets a header with a switch, followed by that
 * sponsor's input fields, which start hidden. bind clears the views, groups the sponsors into one
 * model per field type plus an EMPTY model, and then adds the views. Toggling a switch updates
 * which sponsor each model is displayed for, and refreshFormViews then shows at most one field
 * view per type. Edits write into the model shared by a type, and validate and getActiveModels
 * read the resulting state.
 */
package com.landetix.itvandroidsdk.ui.common.form.sponsor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Sponsor
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.hideKeyboard
import com.landetix.itvandroidsdk.utilities.extensions.isVisible
import com.landetix.itvandroidsdk.utilities.extensions.visible
import kotlin.jvm.JvmOverloads

internal class SponsorFormView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(
    context, attrs, defStyleAttr
) {

    /**
     * Holds one entry per field type that some sponsor uses, plus one EMPTY entry;
     * refreshFormViews and the value listener both rely on there being a single entry per type.
     */
    private val models = mutableListOf<SponsorFormFieldModel>()

    init {
        orientation = VERTICAL
        clipChildren = false

        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_form)
        showDividers = SHOW_DIVIDER_MIDDLE
    }

    private fun assignModels(sponsorsList: List<Sponsor>) {
        models.clear()

        // The EMPTY entry lists every sponsor, so it gains a displayed id for each checked sponsor
        // even when that sponsor has no fields.
        models.add(
            SponsorFormFieldModel(
                type = SponsorFieldType.EMPTY, sponsorsIds = sponsorsList.map {
                    it.id
                }.toMutableSet()
            )
        )

        SponsorFieldType.values().forEach { type ->
            sponsorsList.filter {
                it.fieldTypes.contains(type)
            }.forEach { sponsor ->
                val model = models.firstOrNull { it.type == type }

                if (model == null) {
                    models.add(
                        SponsorFormFieldModel(
                            type = type, sponsorsIds = mutableSetOf(sponsor.id)
                        )
                    )
                } else {
                    model.sponsorsIds.add(sponsor.id)
                }
            }
        }
    }

    private fun onSponsorSwitched(sponsorId: Long, isChecked: Boolean) {
        models.filter {
            it.sponsorsIds.contains(sponsorId)
        }.forEach { model ->
            if (isChecked) {
                val modelsOfThisType = models.filter {
                    it.type == model.type
                }
                val isAlreadySaved = modelsOfThisType.any {
                    it.displayedSponsorsIds.isNotEmpty()
                }

                // If sponsors 1 and 2 share X and 1 is checked first, checking 2 finds X already
                // displayed, so the X field stays under sponsor 1.
                if (!isAlreadySaved) {
                    model.displayedSponsorsIds.add(sponsorId)
                }
                // EMPTY records every checked sponsor, whether or not it is already displayed.
                if (model.type == SponsorFieldType.EMPTY) {
                    model.displayedSponsorsIds.add(sponsorId)
                }
            } else {
                model.displayedSponsorsIds.remove(sponsorId)

                // Hand the field over to another sponsor that is still displayed somewhere
                model.sponsorsIds.filter {
                    it != sponsorId
                }.forEach { sponsorId ->
                    val hasActiveSiblings = models.any { model ->
                        model.displayedSponsorsIds.contains(sponsorId)
                    }

                    if (hasActiveSiblings && model.displayedSponsorsIds.isEmpty()) {
                        model.displayedSponsorsIds.add(sponsorId)
                    }
                }
            }
        }
        refreshFormViews()

        if (!isChecked) {
            // A focused field may have just been hidden, so the keyboard is closed.
            context.hideKeyboard(this)
        }
    }

    private fun refreshFormViews() {
        repeat(childCount) {
            val child = getChildAt(it)

            if (child is SponsorFormFieldView) {
                // The !! throws if a field view's type has no model. renderInitial only creates
                // field views from existing models.
                val model = models.firstOrNull { model ->
                    model.type == child.type
                }!!

                if (model.displayedSponsorsIds.contains(child.sponsorId)) {
                    child.visible()

                    // Copies the shared value in, so a field handed over to another sponsor keeps
                    // its text.
                    child.value = model.value
                } else {
                    child.gone()
                }
            }
        }
    }

    private fun renderInitial(sponsorsList: List<Sponsor>) {
        sponsorsList.forEach { sponsor ->
            val header = SponsorFormHeaderView(context)
            header.bind(sponsor)
            header.onSwitchChangeListener = { sponsorId, isChecked ->
                onSponsorSwitched(sponsorId, isChecked)
            }
            addView(header)

            // EMPTY is skipped because it has no input field.
            val modelsOfCurrentSponsor = models.filter {
                it.type != SponsorFieldType.EMPTY
            }.filter {
                it.sponsorsIds.contains(sponsor.id)
            }

            modelsOfCurrentSponsor.forEach { model ->
                val fieldView = SponsorFormFieldView(context)
                // The view stays hidden until refreshFormViews runs after a switch change.
                fieldView.gone()
                fieldView.bind(sponsorId = sponsor.id, type = model.type)
                // The value is stored per type, so every sponsor that shows this type sees the
                // same text.
                fieldView.onValueChangeListener = { value, type ->
                    models.firstOrNull {
                        it.type == type
                    }?.value = value
                }
                addView(fieldView)
            }
        }
    }

    fun bind(sponsors: List<Sponsor>) {
        // Models must be rebuilt before renderInitial, which reads them to decide which field
        // views to create.
        removeAllViews()

        assignModels(sponsors)
        renderInitial(sponsors)
    }

    /**
     * Includes EMPTY whenever any sponsor is checked.
     */
    fun getActiveModels(): List<SponsorFormFieldModel> {
        return models.filter {
            it.displayedSponsorsIds.isNotEmpty()
        }
    }

    fun getCheckedSponsorsIds(): List<Long> {
        val ids = mutableListOf<Long>()

        repeat(childCount) {
            val child = getChildAt(it)
            if (child is SponsorFormHeaderView && child.isChecked()) {
                ids.add(child.sponsor.id)
            }
        }

        return ids
    }

    override fun setEnabled(enabled: Boolean) {
        repeat(childCount) {
            getChildAt(it).isEnabled = enabled
        }
    }

    fun validate(): Boolean {
        var isValid = true

        repeat(childCount) {
            val child = getChildAt(it)
            // Hidden fields are skipped. Every visible field is validated, with no early exit, so
            // each one can show its own errors.
            if (child is SponsorFormFieldView && child.isVisible()) {
                child.clearErrors()

                (child.validate()).let { isSuccess ->
                    if (!isSuccess) {
                        isValid = false
                    }
                }
            }
        }

        return isValid
    }
}
