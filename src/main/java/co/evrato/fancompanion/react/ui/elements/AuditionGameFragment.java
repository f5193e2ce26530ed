/*
 * Poll for the "Bootcamp" component. After the usual "results" event, it also sends per-source
 * results under its own tag.
 */
package co.evrato.fancompanion.react.ui.elements;

public class AuditionGameFragment extends PollFragment {
    public static final String ELEMENT_TAG = AuditionGameFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "Bootcamp";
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
