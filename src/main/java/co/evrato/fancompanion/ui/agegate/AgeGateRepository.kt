/*
 * Builds the age-gate screen texts in one AgeGateDataModel, reading each label from AppSetup by
 * its key.
 */
package co.evrato.fancompanion.ui.agegate

import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.model.AgeGateDataModel

class AgeGateRepository {

    fun getAgeGateFromRepository() : AgeGateDataModel{
        // The arguments are positional, so their order must match the AgeGateDataModel
        // constructor's parameter order.
        return AgeGateDataModel(
            AppSetup.getString("age_gate_title"),
            AppSetup.getString("age_gate_main_info"),
            AppSetup.getString("age_gate_accept_button"),
            AppSetup.getString("age_gate_pop_done_btn"),
            AppSetup.getString("age_gate_dob_label"),
            AppSetup.getString("age_gate_edittext_label"),
            AppSetup.getString("age_gate_error_dob")
        )
    }

}
