/*
 * Poll for the "MultiQuiz" component. Its sendData lets outside code push events tagged with this
 * class's simple name rather than PollFragment's TAG.
 */
package co.evrato.fancompanion.react.ui.elements;

public class MultiQuizFragment extends PollFragment {
    public static final String ELEMENT_TAG = MultiQuizFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "MultiQuiz";
    }

    public void sendData(String event, String xStart) {
        send(ELEMENT_TAG, event, xStart);
    }
}
