/*
 * Turns vote JSON into Contestant objects, keeps only those eligible for voting, and sorts them
 * with Contestant.comparator. Two record shapes are accepted, and parseContestant tells them apart
 * only by whether a displayOrder key is present. parseContestants is the entry point that never
 * throws.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.util;

import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicParser {

    public static List<Contestant> parseEligibleContestants(JSONObject json) throws Exception {
        List<Contestant> contestants = new ArrayList<>();

        // The array is read from a nested primaryVote object when one is present, otherwise from
        // the root.
        JSONObject mPVoteObject = json.has("primaryVote") ? json.getJSONObject("primaryVote") : json;

        JSONArray contestantsArray = mPVoteObject.getJSONArray("contestants");
        for (int j = 0; j < contestantsArray.length(); j++)
        {
            Contestant contestant = parseContestant(contestantsArray.getJSONObject(j));
            // Ineligible entries are dropped. Example: an entry with enabled 0 never reaches the
            // list.
            if (contestant.eligibleForVote)
                contestants.add(contestant);
        }
        return contestants;
    }

    public static Contestant parseContestant(JSONObject object) throws JSONException {
        int xId = object.getInt("id");
        String name = object.getString("name");
        // When displayOrder is present, eligibleForVote and imageUrl are required. Without it,
        // app_order and enabled are required, eligibility means enabled == 1, and image falls back
        // to an empty string. A missing required key throws JSONException.
        int displayOrder = object.has("displayOrder") ? object.getInt("displayOrder"): object.getInt("app_order");
        boolean eligible = object.has("displayOrder") ? object.getBoolean("eligibleForVote"): object.getInt("enabled") == 1;
        String image = object.has("displayOrder") ? object.getString("imageUrl"): object.has("image") ? object.getString("image") : "";
        // extra is null when absent, in either shape.
        String extra = object.has("extra") ? object.getString("extra") : null;
        return new Contestant(xId, name, displayOrder, eligible, image, extra);
    }

    /**
     * Any failure is printed and the method returns the empty list, or the parsed but unsorted
     * list if only sorting failed.
     */
    public static List<Contestant> parseContestants(JSONObject json) {
        List<Contestant> contestants = new ArrayList<>();
        try {
            contestants = parseEligibleContestants(json);
            sortContestants(contestants);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contestants;
    }

    public static void sortContestants(List<Contestant> contestants) {
        Collections.sort(contestants, Contestant.comparator);
    }
}
