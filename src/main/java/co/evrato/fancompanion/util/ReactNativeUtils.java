/*
 * Recursively converts React Native bridge arrays and maps into org.json objects. The two methods
 * call each other for nested values, so the recursion goes as deep as the data.
 */
package co.evrato.fancompanion.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactNativeUtils {
    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                // Null array entries are dropped rather than stored as JSON null, so later entries
                // shift down: [1, null, 2] becomes [1.0, 2.0].
                case Null:
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Every number is read as a double, so an integer such as 3 comes out as 3.0.
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    // requireNonNull turns a missing nested map into a NullPointerException rather
                    // than a skipped entry.
                    array.put(convertMapToJson(Objects.requireNonNull(readableArray.getMap(i))));
                    break;
                case Array:
                    array.put(convertArrayToJson(Objects.requireNonNull(readableArray.getArray(i))));
                    break;
            }
        }
        return array;
    }

    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    // Unlike arrays, maps keep null values as JSONObject.NULL, so the key stays
                    // present.
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // JSONObject.put rejects NaN and infinite doubles with a JSONException, which
                    // propagates to the caller.
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    object.put(key, convertMapToJson(Objects.requireNonNull(readableMap.getMap(key))));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(Objects.requireNonNull(readableMap.getArray(key))));
                    break;
            }
        }
        return object;
    }
}
