// Stand-in for React Native's Arguments: builds the values JavaScript hands to a native module from plain Java
// maps and lists (what a JSON parser gives), so a test or the device-script runner can play the JavaScript side.
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static ReadableNativeMap makeNativeMap(Map<String, ?> map) {
        return new ReadableNativeMap(map);
    }

    public static ReadableNativeArray makeNativeArray(List<?> list) {
        return new ReadableNativeArray(list);
    }

    @SuppressWarnings("unchecked")
    static Object toReadable(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, ?>) value);
        } else if (value instanceof List) {
            return makeNativeArray((List<?>) value);
        } else if (value instanceof Object[]) {
            return makeNativeArray(Arrays.asList((Object[]) value));
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value == null || value instanceof Boolean || value instanceof String
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        }
        throw new IllegalArgumentException("Not a JavaScript value: " + value.getClass().getName());
    }
}
