// Stand-in for React Native's ReadableNativeArray: a ReadableArray over a real Java list (Arguments.makeNativeArray
// makes one). Numbers are kept as Double, nested objects and arrays as ReadableNativeMap and ReadableNativeArray.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray implements ReadableArray {

    private final List<Object> mValues = new ArrayList<>();

    ReadableNativeArray(List<?> values) {
        for (Object value : values) {
            mValues.add(Arguments.toReadable(value));
        }
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mValues.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mValues.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mValues.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mValues.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return ReadableType.of(mValues.get(index));
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
