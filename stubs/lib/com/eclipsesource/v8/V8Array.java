// Stand-in for J2V8's V8Array over Rhino: a script array seen from Java. Only the members the project calls.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class V8Array extends V8Object {

    V8Array(V8 v8, Scriptable array) {
        super(v8, array);
    }

    public V8Array(V8 v8) {
        this(v8, newArray(v8));
    }

    private static Scriptable newArray(V8 v8) {
        Context cx = V8.enter();
        try {
            return cx.newArray(v8.object, 0);
        } finally {
            Context.exit();
        }
    }

    public V8Array push(int value) {
        return append(value);
    }

    public V8Array push(double value) {
        return append(value);
    }

    public V8Array push(boolean value) {
        return append(value);
    }

    public V8Array push(String value) {
        return append(value);
    }

    public V8Array push(V8Value value) {
        return append(V8.toJs(value));
    }

    private V8Array append(Object value) {
        object.put(length(), object, value);
        return this;
    }

    public int length() {
        return (int) ((NativeArray) object).getLength();
    }

    /** The element at index, converted as V8Object.get converts values. */
    public Object get(int index) {
        // An index past the end gives null here; J2V8 gives its Undefined object.
        return V8.toJava(v8, object.get(index, object));
    }

    /** The script values, as a call hands them on. */
    Object[] elements() {
        Object[] elements = new Object[length()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = object.get(i, object);
        }
        return elements;
    }
}
