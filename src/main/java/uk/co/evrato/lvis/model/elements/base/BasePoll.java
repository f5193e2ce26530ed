/*
 * Shared poll logic over a PollData record and a service Poll. setEnmassePoll attaches the service
 * poll and reloads any stored vote by its poll id. It must run before voting, saving or revealing,
 * because those all dereference enmassePoll. revealResults converts the service counters into
 * results on the data, then calls the subclass onResults.
 */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.lvis.model.elements.internal.PollData;
import uk.co.evrato.lvis.util.ResultsConverter;
import uk.co.evrato.lvis.util.VotesStorage;

public abstract class BasePoll extends Frame {
    public Poll enmassePoll;
    /**
     * Last vote saved or read back from VotesStorage. A null value means the user has not voted.
     */
    public int[] votedFor;

    public PollData data;

    public abstract void onResults();

    public boolean isInitialized() {
        return enmassePoll != null;
    }

    public JsonElement getQuestion() {
        return data.getQuestion();
    }

    public JsonElement getOptions() {
        return data.getOptions();
    }

    public JsonArray getResults() {
        return data.getResults();
    }

    public JsonArray getResultsPerSource() {
        return data.getResultsPerSource();
    }

    public long getEnmasseId() {
        return data.getId();
    }

    public boolean isFinalBreakdown() {
        return enmassePoll.isFinalBreakdown();
    }

    public int[] getUserVote() {
        return votedFor;
    }

    public boolean hasUserVoted() {
        return getUserVote() != null;
    }

    public boolean hasResults() {
        return getResults() != null;
    }

    public boolean isValidatedUserRequired() {
        return data.isRequiresValidatedUser();
    }

    private int[] readVote() {
        return VotesStorage.readVote(enmassePoll.getPollId());
    }

    public void saveVote(int[] options) {
        votedFor = options;
        VotesStorage.saveVote(enmassePoll.getPollId(), options);
    }

    public void enmasseVote(int[] optionIndexes) {
        // Single-choice overload that casts one vote for the given indexes. For example, {12} is
        // sent with votes {1}.
        int[] optionsVotes = {1};
        enmasseVote(optionIndexes, optionsVotes);
    }

    public void enmasseVote(int[] optionIndexes, int[] optionsVotes) {
        enmassePoll.vote(optionIndexes, optionsVotes);
    }

    public void setEnmassePoll(Poll enmassePoll) {
        this.enmassePoll = enmassePoll;
        votedFor = readVote();
    }

    public void revealResults() {
        data.setResults(ResultsConverter.countersToResults(getType(), enmassePoll.getCounters()));
        // Both result sets are stored before onResults runs, so the subclass logs and forwards the
        // new values.
        data.setResultsPerSource(ResultsConverter.countersPerSourceToResultsPerSource(getType(), enmassePoll.getCountersPerSource(), enmassePoll.getVotersPerSource()));
        onResults();
    }

    @Override
    public void update(Element newElement) {
        super.update(newElement);
        // Only question and options are copied from the newer poll's data. Other PollData fields,
        // such as results, are kept.
        data.question = ((BasePoll)newElement).data.question;
        data.options = ((BasePoll)newElement).data.options;
    }
}
