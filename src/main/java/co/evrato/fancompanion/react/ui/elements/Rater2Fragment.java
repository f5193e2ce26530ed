/*
 * Rater that differs from RaterFragment only in naming the "Rater-2.0" component.
 */
package co.evrato.fancompanion.react.ui.elements;

public class Rater2Fragment extends RaterFragment {

    @Override
    public String getMainComponentName() {
        return "Rater-2.0";
    }
}
