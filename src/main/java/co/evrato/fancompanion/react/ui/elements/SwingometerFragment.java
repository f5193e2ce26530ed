/*
 * Poll for the "Swing" component. It forces a reveal once rendering is reported and, after each
 * results event, also sends per-source results under its own tag.
 */
package co.evrato.fancompanion.react.ui.elements;

import uk.co.evrato.lvis.model.elements.RegularPoll;

public class SwingometerFragment extends PollFragment{
    public static final String ELEMENT_TAG = SwingometerFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "Swing";
    }


    @Override
    public void onJsRendered() {
        super.onJsRendered();
        // Skipped if mRegularPoll was never set by getSpecificLaunchOptions.
        if (mRegularPoll != null)
            ((RegularPoll) mRegularPoll).setForceReveal();
    }

    @Override
    public void onResults() {
        super.onResults();
        // When the poll has no per-source results, only the parent's "results" event goes out.
        if (mRegularPoll.getResultsPerSource() != null) {
            send(ELEMENT_TAG, "results-per-source", mRegularPoll.getResultsPerSource().toString());
        }
    }
}
