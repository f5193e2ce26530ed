/*
 * Persists, for each external identity, a user id and the votes cast in each poll, in one JSON
 * object kept in memory and mirrored to a secure file. The shared instance loads the file once in
 * its constructor. Every save changes the in-memory tree and then rewrites the whole serialized
 * object under the same key. The stored shape is {externalId: {"userId": ..., "votes": {pollId:
 * "[2,5]"}}}, where each poll's votes are a JSON array serialized into a string.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.text.TextUtils;

import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.SecureFileTools;

import com.google.gson.JsonObject;

public class ExternalIdentitiesStorage {

    private static final String KEY_EXTERNAL_IDENTITIES = "key_external_identities";

    public JsonObject identities;

    public static ExternalIdentitiesStorage instance;
    /**
     * Creates the shared instance lazily on the first call; later calls return the same object and
     * never reload the file.
     */
    public static ExternalIdentitiesStorage getInstance() {
        if (instance == null) {
            instance = new ExternalIdentitiesStorage();
        }
        return instance;
    }

    public ExternalIdentitiesStorage() {
        String value = SecureFileTools.readString(KEY_EXTERNAL_IDENTITIES);
        // An absent or empty stored value starts an empty tree instead of being parsed.
        if (TextUtils.isEmpty(value)) {
            identities = new JsonObject();
        } else {
            identities = GsonTools.getJsonParser().parse(value).getAsJsonObject();
        }
    }

    public String getUserIdForExternalIdentity(String id) {
        // An unknown identity is treated as an empty object, so the method returns null rather
        // than throwing.
        JsonObject identity = identities.has(id) ? identities.get(id).getAsJsonObject() : new JsonObject();
        return identity.has("userId") ?
                identity.get("userId").getAsString() : null;
    }

    public int[] getVotesForExternalIdentity(String id, String pollId) {
        JsonObject identity = identities.has(id) ? identities.get(id).getAsJsonObject() : new JsonObject();
        JsonObject votes = identity.has("votes") ?
                identity.get("votes").getAsJsonObject() : new JsonObject();
        return votes.has(pollId) ?
                GsonTools.getGson().fromJson(votes.get(pollId).getAsString(), int[].class) : null;
    }

    public void saveUserIdForExternalIdentity(String externalId, String userId) {
        JsonObject identity = identities.has(externalId) ? identities.get(externalId).getAsJsonObject() : new JsonObject();
        identity.addProperty("userId", userId);
        identities.add(externalId, identity);
        SecureFileTools.writeString(KEY_EXTERNAL_IDENTITIES, identities.toString());
    }

    public void saveVotesForExternalIdentity(String externalId, String pollId, int[] votes) {
        JsonObject identity = identities.has(externalId) ? identities.get(externalId).getAsJsonObject() : new JsonObject();
        JsonObject votesJson = identity.has("votes") ?
                identity.get("votes").getAsJsonObject() : new JsonObject();
        votesJson.addProperty(pollId, GsonTools.getGson().toJson(votes));
        identity.add("votes", votesJson);
        identities.add(externalId, identity);
        SecureFileTools.writeString(KEY_EXTERNAL_IDENTITIES, identities.toString());
    }
}
