/*
 * Turns a polls JSON response into a PollObject with sorted questions and answers, and turns the
 * user's chosen answers back into a JSON vote body. parseResponseForPoll picks an open, visible
 * poll of type multi or whittle, preferring the requested display order. It stores that poll and
 * its ids in the shared instance and then notifies the registered listener. makePollResponse reads
 * the stored poll's id, so it needs a successful parse first; the getters and
 * isPollObjectAvailable read the same stored state.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollsParser {

    /**
     * Lazily created by getInstance, so every caller of getInstance shares one stored poll and one
     * listener.
     */
    public static PollsParser instance;

    /**
     * Empty until a parse succeeds and emptied again by clearPollId; resetPollObject leaves these
     * ids alone.
     */
    public String pollId = "";
    public String pollServiceId = "";
    public PollObject pollObject;
    /**
     * Only one listener is held; setting another replaces it.
     */
    public PollObjectAvailabilityListener availabilityListener;

    public interface PollObjectAvailabilityListener {
        void availabilityHasChanged();
    }

    public static PollsParser getInstance() {
        if (instance == null) {
            instance = new PollsParser();
        }

        return instance;
    }

    public void setPollObjectAvailabilityListener(PollObjectAvailabilityListener availabilityListener) {
        this.availabilityListener = availabilityListener;
    }

    public JSONObject makePollResponse(@NonNull Map<String, String> answerMap) {
        JSONObject pollResponse = new JSONObject();
        try {
            Map<String, String> safeCopyAnswers = new HashMap<>(answerMap);
            // The string id is sent as a number, e.g.
            // {"pollId":42,"answers":[{"questionId":3,"answerIds":[9]}]}. A non-numeric id throws
            // NumberFormatException, which the JSONException catch below does not handle.
            pollResponse.put("pollId", Integer.valueOf(pollObject.getPollId()));
            pollResponse.put("answers", buildAnswersArray(safeCopyAnswers));
        } catch (JSONException e) {
            Log.e(PollsParser.class.getName(), e.getMessage());
            e.printStackTrace();
        }
        // After a JSONException the partly filled object is returned, not null.
        return pollResponse;
    }

    @Nullable
    public PollObject parseResponseForPoll(JSONObject response, String pollServiceId, int pollDisplayOrder) {
        try {
            // Clearing first means a failed parse leaves pollObject null, while pollId and
            // pollServiceId keep their earlier values.
            resetPollObject();
            // Display order 0 means no preference, so the first qualifying poll is taken.
            // Otherwise that search is the fallback when no qualifying poll has the requested
            // order.
            if (pollDisplayOrder != 0) {
                JSONObject pollJSON = findAvailablePollByDisplayOrder(response, pollDisplayOrder);

                if (pollJSON == null) {
                    pollJSON = findClosestAvailablePoll(response);
                }

                // If nothing qualifies, the fallback is an empty object, parsePollObject throws
                // JSONException on the missing id, and the method returns null.
                pollObject = parsePollObject(pollJSON, pollServiceId);
                Log.d(RMApplication.TAG, "Successfully parse poll object from display order " + pollObject.toString());
            } else {
                JSONObject pollJSON = findClosestAvailablePoll(response);
                pollObject = parsePollObject(pollJSON, pollServiceId);
                Log.d(RMApplication.TAG, "Successfully parse poll object from closest poll " + pollObject.toString());
            }

            // The listener fires only after a successful parse, before the ids are copied into the
            // fields.
            if (availabilityListener != null) {
                availabilityListener.availabilityHasChanged();
            }

            pollId = pollObject.getPollId();
            this.pollServiceId = pollObject.getServiceId();
            return pollObject;
        } catch (JSONException exception) {
            Log.e(RMApplication.TAG, "Something went wrong with poll parsing: " + exception.getMessage());
            return null;
        }
    }

    @NonNull
    public final JSONArray buildAnswersArray(@NonNull Map<String, String> answerMap) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Each entry is one question id mapped to a single answer id, both integer strings, or
        // Integer.valueOf throws NumberFormatException. Array order follows the map's iteration
        // order.
        Iterator<Map.Entry<String, String>> iterator = answerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String questionId = entry.getKey();
            String answerId = entry.getValue();

            JSONObject jsonObject = buildAnswerJson(Integer.valueOf(questionId), Integer.valueOf(answerId));
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    @NonNull
    public final JSONObject buildAnswerJson(int questionId, int answerId) throws JSONException {
        JSONObject questionsObject = new JSONObject();
        questionsObject.put("questionId", questionId);

        JSONArray answerArray = new JSONArray();
        // answerIds is an array even though it holds just the one chosen answer.
        answerArray.put(answerId);

        questionsObject.put("answerIds", answerArray);

        return questionsObject;
    }

    @NonNull
    public final JSONObject findClosestAvailablePoll(@NonNull JSONObject response) throws JSONException {
        Log.d(RMApplication.TAG, "getClosestAvailablePollIfPossible ");

        // Throws JSONException if polls is missing or any poll read before a match lacks type,
        // pollOpen or pollVisible, even one skipped by type.
        JSONObject polls = response.getJSONObject("polls");
        // The first match in the polls object's key order wins; no distance or display order is
        // compared.
        Iterator<String> iterator = polls.keys();
        while (iterator.hasNext()) {
            String pollKey = iterator.next();
            JSONObject pollJSON = polls.getJSONObject(pollKey);

            String pollType = pollJSON.getString("type");
            boolean isOpen = pollJSON.getBoolean("pollOpen");
            boolean isVisible = pollJSON.getBoolean("pollVisible");

            if (!pollType.equals("multi") && !pollType.equals("whittle")) {
                continue;
            }
            if (isOpen && isVisible) {
                Log.d(RMApplication.TAG, "find closest Available poll " + pollJSON.toString());
                return pollJSON;
            }
        }

        // An empty object instead of null; the caller meets the failure later in parsePollObject.
        return new JSONObject();
    }

    @Nullable
    public final JSONObject findAvailablePollByDisplayOrder(@NonNull JSONObject response, int pollDisplayOrder) throws JSONException {
        JSONObject polls = response.getJSONObject("polls");
        Iterator<String> iterator = polls.keys();

        while (iterator.hasNext()) {
            String pollKey = iterator.next();
            JSONObject pollJSON = polls.getJSONObject(pollKey);

            String pollType = pollJSON.getString("type");
            // Every poll read before a match must have displayOrder, including polls of other
            // types.
            int jsonDisplayOrder = pollJSON.getInt("displayOrder");
            boolean isOpen = pollJSON.getBoolean("pollOpen");
            boolean isVisible = pollJSON.getBoolean("pollVisible");
            boolean isSamePollType = pollType.equals("multi")
                    || pollType.equals("whittle");
            boolean isSamePollDisplayOrder = jsonDisplayOrder == pollDisplayOrder;

            if (!isSamePollType || !isSamePollDisplayOrder) {
                continue;
            }

            Log.d(RMApplication.TAG, "find Available poll in displayOrder" + pollJSON.toString());
            // A closed or hidden poll with the right type and order is skipped and the search
            // continues, so a later key with the same order can still match.
            if (isOpen  &&  isVisible) {
                Log.d(RMApplication.TAG, "available poll in displayOrder past the checking " + pollJSON.toString());
                return pollJSON;
            }
        }

        // null makes parseResponseForPoll fall back to findClosestAvailablePoll.
        return null;
    }

    @NonNull
    public final PollObject parsePollObject(@NonNull JSONObject json, String serviceId) throws JSONException {
        // Missing questions or headerText give an empty list or empty text; id, pollOpen,
        // pollVisible, type, displayOrder and possibleToSkipQuestions must exist or JSONException
        // is thrown.
        JSONObject questionsJson = json.has("questions") ? json.getJSONObject("questions") : new JSONObject();
        PollObject pollObject = new PollObject(
                json.getString("id"),
                serviceId,
                json.getBoolean("pollOpen"),
                json.getBoolean("pollVisible"),
                json.getString("type"),
                json.getInt("displayOrder"),
                json.has("headerText") ? json.getString("headerText") : "",
                json.getBoolean("possibleToSkipQuestions"),
                parsePollQuestions(questionsJson)
        );
        return pollObject;
    }

    public final List<PollQuestion> parsePollQuestions(@NonNull JSONObject questions) throws JSONException {
        List<PollQuestion> questionList = new ArrayList<>();
        Iterator<String> iterator = questions.keys();
        while (iterator.hasNext()) {
            String questionKey = iterator.next();
            JSONObject questionObject = questions.getJSONObject(questionKey);

            PollQuestion pollQuestion = new PollQuestion(
                    questionObject.has("id") ? questionObject.getInt("id") : 0,
                    questionObject.has("text") ? questionObject.getString("text") : "",
                    questionObject.has("subtext") ? questionObject.getString("subtext") : "",
                    questionObject.has("featureImage") ? questionObject.getString("featureImage") : "",
                    questionObject.has("displayOrder") ? questionObject.getInt("displayOrder") : 0,
                    parsePollAnswers(questionObject)
            );
            questionList.add(pollQuestion);
        }

        // The final order comes from PollModel.comparator, applied after all keys are read, rather
        // than from the JSON key order.
        Collections.sort(questionList, PollModel.comparator);
        return questionList;
    }

    public final List<PollModel> parsePollAnswers(@NonNull JSONObject json) throws JSONException {
        List<PollModel> pollModels = new ArrayList<>();
        // A question without answers gets an empty answer list.
        JSONObject answersJSON = json.has("answers") ? json.getJSONObject("answers") : new JSONObject();
        Iterator<String> iterator = answersJSON.keys();

        while (iterator.hasNext()) {
            String answerJsonKey = iterator.next();
            JSONObject answerJSON = answersJSON.getJSONObject(answerJsonKey);
            PollModel pollModel = new PollModel(
                    answerJSON.has("id") ? answerJSON.getInt("id"): 0,
                    answerJSON.has("text") ? answerJSON.getString("text"): "",
                    answerJSON.has("subtext") ? answerJSON.getString("subtext"): "",
                    answerJSON.has("answersPicURL") ? answerJSON.getString("answersPicURL"): "",
                    answerJSON.has("displayOrder") ? answerJSON.getInt("displayOrder"): 0
            );
            pollModels.add(pollModel);
        }

        // Answers are sorted by the same comparator as the questions.
        Collections.sort(pollModels, PollModel.comparator);
        return pollModels;
    }

    public final void resetPollObject() {
        // Clears only the poll; the stored ids are cleared separately by clearPollId.
        pollObject = null;
    }

    public String getPollId() {
        return pollId;
    }

    public String getPollServiceId() {
        return pollServiceId;
    }

    public boolean isPollObjectAvailable() {
        Log.d(RMApplication.TAG, "isPollObjectAvailable " + (pollObject != null && pollObject.isPollOpen() && pollObject.isPollVisible()));
        // Polls are only selected when open and visible, so this is true after any successful
        // parse and false after a failed one.
        return pollObject != null && pollObject.isPollOpen() && pollObject.isPollVisible();
    }

    /**
     * pollObject is left in place, so isPollObjectAvailable can still return true after this call.
     */
    public void clearPollId() {
        this.pollId = "";
        this.pollServiceId = "";
    }

    public PollObject getPollObject() {
        return pollObject;
    }
}
