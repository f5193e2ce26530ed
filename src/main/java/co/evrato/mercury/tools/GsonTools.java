/*
 * Hands out the Gson instance that Enmasse owns, so JSON here is handled with Enmasse's settings,
 * along with one shared JsonParser.
 */
package co.evrato.mercury.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import uk.co.evrato.enmasse.core.Enmasse;

/**
 * The app's Gson (the one Enmasse parses with) and a JsonParser.
 */
public class GsonTools {

    private static final JsonParser jsonParser = new JsonParser();

    public static Gson getGson() {
        return Enmasse.getGson();
    }

    public static JsonParser getJsonParser() {
        return jsonParser;
    }
}
