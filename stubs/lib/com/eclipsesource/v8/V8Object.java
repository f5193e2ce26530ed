// Stand-in for J2V8's V8Object over Rhino (org.mozilla:rhino): a script object seen from Java.
// Only the members the project calls.
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class V8Object extends V8Value {
    V8 v8;
    final Scriptable object;

    V8Object(V8 v8, Scriptable object) {
        this.v8 = v8;
        this.object = object;
    }

    public V8Object(V8 v8) {
        this(v8, newObject(v8));
    }

    private static Scriptable newObject(V8 v8) {
        Context cx = V8.enter();
        try {
            return cx.newObject(v8.object);
        } finally {
            Context.exit();
        }
    }

    public V8Object add(String key, int value) {
        return put(key, value);
    }

    public V8Object add(String key, double value) {
        return put(key, value);
    }

    public V8Object add(String key, boolean value) {
        return put(key, value);
    }

    public V8Object add(String key, String value) {
        return put(key, value);
    }

    public V8Object add(String key, V8Value value) {
        return put(key, V8.toJs(value));
    }

    private V8Object put(String key, Object value) {
        Context cx = V8.enter();
        try {
            ScriptRuntime.setObjectElem(object, key, value, cx);
            return this;
        } finally {
            Context.exit();
        }
    }

    /** The value under key: Integer, Double, Boolean, String, a V8Object (V8Array, V8Function), or null. */
    public Object get(String key) {
        Context cx = V8.enter();
        try {
            return V8.toJava(v8, ScriptRuntime.getObjectElem(object, key, cx));
        } finally {
            Context.exit();
        }
    }

    /** Null when the value under key is no object. */
    public V8Object getObject(String key) {
        Object value = get(key);
        return value instanceof V8Object ? (V8Object) value : null;
    }

    public String[] getKeys() {
        Object[] ids = object.getIds();
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = String.valueOf(ids[i]);
        }
        return keys;
    }

    /** Calls the script function under name with this object as `this`; a script error is thrown as it is. */
    public void executeVoidFunction(String name, V8Array parameters) {
        Context cx = V8.enter();
        try {
            // Script errors come out as Rhino's RhinoException subclasses, not as J2V8's
            // V8ScriptExecutionException, so a catch clause for the J2V8 type will not see them.
            ScriptableObject.callMethod(cx, object, name, parameters == null ? new Object[0] : parameters.elements());
        } finally {
            Context.exit();
        }
    }

    /**
     * Makes the Java method (found by name and parameter types) callable from the script as this object's
     * function jsFunctionName. Arguments are converted as get() converts values; a varargs method gets the
     * remaining arguments as its array.
     */
    public void registerJavaMethod(final Object target, String javaMethodName, String jsFunctionName, final Class<?>[] parameterTypes) {
        final Method method;
        try {
            method = target.getClass().getMethod(javaMethodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
        BaseFunction function = new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                Object[] params = new Object[parameterTypes.length];
                for (int i = 0; i < params.length; i++) {
                    if (method.isVarArgs() && i == params.length - 1) {
                        int n = Math.max(0, args.length - i);
                        Object rest = Array.newInstance(parameterTypes[i].getComponentType(), n);
                        for (int j = 0; j < n; j++) {
                            Array.set(rest, j, V8.toJava(v8, args[i + j]));
                        }
                        params[i] = rest;
                    } else {
                        params[i] = i < args.length ? V8.toJava(v8, args[i]) : null;
                    }
                }
                try {
                    return V8.toJs(method.invoke(target, params));
                } catch (InvocationTargetException e) {
                    throw Context.throwAsScriptRuntimeEx(e.getCause());
                } catch (IllegalAccessException e) {
                    throw Context.throwAsScriptRuntimeEx(e);
                }
            }
        };
        ScriptRuntime.setFunctionProtoAndParent(function, v8.object);
        put(jsFunctionName, function);
    }
}
