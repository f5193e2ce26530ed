/*
 * Prediction that differs from PredictionFragment only in naming the "SixthSenseAuditions"
 * component.
 */
package co.evrato.fancompanion.react.ui.elements;

public class SixthSenseAuditions extends PredictionFragment {

    @Override
    public String getMainComponentName() {
        return "SixthSenseAuditions";
    }

}
