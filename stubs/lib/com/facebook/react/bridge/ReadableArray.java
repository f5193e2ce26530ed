// Stand-in for React Native's ReadableArray: a JavaScript array handed to a native module.
package com.facebook.react.bridge;

/**
 * Lacks isNull, which React Native's ReadableArray declares.
 */
public interface ReadableArray {

    int size();

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);
}
