/*
 * Plain poll that differs from PollFragment only in naming the "RankingPoll" component.
 */
package co.evrato.fancompanion.react.ui.elements;

public class RankingPollFragment extends PollFragment {
    @Override
    public String getMainComponentName() {
        return "RankingPoll";
    }
}
