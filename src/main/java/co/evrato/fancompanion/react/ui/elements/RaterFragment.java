/*
 * Plain poll that differs from PollFragment only in naming the "Rater" component.
 */
package co.evrato.fancompanion.react.ui.elements;

public class RaterFragment extends PollFragment {

    @Override
    public String getMainComponentName() {
        return "Rater";
    }
}
