/*
 * Plain poll that differs from PollFragment only in naming the "Quiz" component.
 */
package co.evrato.fancompanion.react.ui.elements;

public class QuizFragment extends PollFragment {

    @Override
    public String getMainComponentName() {
        return "Quiz";
    }
}
