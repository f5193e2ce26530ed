// Stand-in for React Native's ReadableNativeMap: a ReadableMap over a real Java map (Arguments.makeNativeMap makes
// one). Numbers are kept as Double, nested objects and arrays as ReadableNativeMap and ReadableNativeArray.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    ReadableNativeMap(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            mValues.put(entry.getKey(), Arguments.toReadable(entry.getValue()));
        }
    }

    private Object get(String name) {
        if (!mValues.containsKey(name)) {
            // Thrown as this nested class; React Native's NoSuchKeyException is a top-level bridge
            // class, so code that catches that type will not compile against this stub.
            throw new NoSuchKeyException(name);
        }
        return mValues.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public ReadableType getType(String name) {
        return ReadableType.of(get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mValues.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public String toString() {
        return mValues.toString();
    }

    /**
     * Thrown for a key the map does not hold, as React Native does.
     */
    public static class NoSuchKeyException extends RuntimeException {
        NoSuchKeyException(String name) {
            super(name);
        }
    }
}
