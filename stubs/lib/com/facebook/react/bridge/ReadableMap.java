// Stand-in for React Native's ReadableMap: a JavaScript object handed to a native module.
package com.facebook.react.bridge;

/**
 * Lacks React Native's getInt and isNull.
 */
public interface ReadableMap {

    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();
}
