/*
 * Plain poll that differs from PollFragment only in naming the "PersonalityQuiz" component.
 */
package co.evrato.fancompanion.react.ui.elements;

public class PersonalityQuizFragment extends PollFragment {

    @Override
    public String getMainComponentName() {
        return "PersonalityQuiz";
    }
}
