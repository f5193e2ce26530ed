/*
 * Holds one poll's settings, timing, localized question and options, and results in public
 * snake_case fields, which are read through getters. Localized content is picked by the project's
 * current language. The correct option is stored 1-based and returned 0-based, while the results
 * arrays can be replaced through setters.
 */
package uk.co.evrato.lvis.model.elements.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import uk.co.evrato.lvis.core.LViS;

public class PollData {

    public long id;
    public String state;
    public long start_at;
    public long stop_at;
    public long reveal_answer_at;
    public String frame_type;
    public int min_options_per_vote;
    public int max_options_per_vote;
    public int max_votes_per_option;
    public int max_votes_per_user;
    public int correct_option;
    public int fade;
    public JsonObject question;
    public JsonObject options;
    public String reveal_results_mode;
    public boolean requires_validated_user;
    public String param;
    public JsonArray results;
    public JsonArray results_per_source;

    /**
     * Example: a stored 3 returns 2, and a stored 0 returns -1. setCorrectOption stores its
     * argument as given, so this getter still subtracts one from it.
     */
    public int getCorrectOption() {
        return correct_option - 1;
    }

    public int getFade() {
        return fade;
    }

    public String getFrameType() {
        return frame_type;
    }

    public long getId() {
        return id;
    }

    public int getMaxOptionsPerVote() {
        return max_options_per_vote;
    }

    public int getMaxVotesPerOption() {
        return max_votes_per_option;
    }

    public int getMaxVotesPerUser() {
        return max_votes_per_user;
    }

    public int getMinOptionsPerVote() {
        return min_options_per_vote;
    }

    public JsonElement getOptions() {
        // options maps a language code to content; JsonObject.get returns null when the current
        // language has no entry.
        String lang = LViS.getInstance().getProject().getCurrentLanguage();
        return options.get(lang);
    }

    public String getParam() {
        return param;
    }

    public JsonElement getQuestion() {
        String lang = "all";
        // If looking up the current language throws, the "all" entry is used instead.
        try {
            lang = LViS.getInstance().getProject().getCurrentLanguage();
        } catch (Exception e) {}
        return question.get(lang);
    }

    public JsonArray getResults() {
        return results;
    }

    public JsonArray getResultsPerSource() {
        return results_per_source;
    }

    public long getRevealAnswerAt() {
        return reveal_answer_at;
    }

    public String getRevealResultsMode() {
        return reveal_results_mode;
    }

    public long getStartAt() {
        return start_at;
    }

    public String getState() {
        return state;
    }

    public long getStopAt() {
        return stop_at;
    }

    public boolean isRequiresValidatedUser() {
        return requires_validated_user;
    }

    public void setCorrectOption(int correct_option) {
        this.correct_option = correct_option;
    }

    public void setResults(JsonArray results) {
        this.results = results;
    }

    public void setResultsPerSource(JsonArray results_per_source) {
        this.results_per_source = results_per_source;
    }
}
