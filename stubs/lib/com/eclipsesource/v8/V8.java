// Stand-in for J2V8's V8 runtime (J2V8's JVM build loads on x86 only): runs scripts in Rhino
// (org.mozilla:rhino, interpreted mode, standard objects only, no Java access from the script).
// Only the members the project calls.
package com.eclipsesource.v8;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class V8 extends V8Object {
    private boolean released;

    private V8(Scriptable global) {
        super(null, global);
        v8 = this;
    }

    public static V8 createV8Runtime() {
        Context cx = enter();
        try {
            return new V8(cx.initSafeStandardObjects());
        } finally {
            Context.exit();
        }
    }

    /** Runs the script in the global scope and returns its value as V8Object.get would. */
    public Object executeScript(String script) {
        if (released) {
            throw new IllegalStateException("Runtime disposed");
        }
        Context cx = enter();
        try {
            return toJava(this, cx.evaluateString(object, script, "script", 1, null));
        } finally {
            Context.exit();
        }
    }

    @Override
    public void release() {
        // Only blocks later executeScript calls; J2V8 also frees the native runtime here, while
        // objects already taken from this runtime keep working in this stub.
        released = true;
    }

    /** Every call into Rhino enters a context on the calling thread (nested entries are counted). */
    static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    static Object toJava(V8 v8, Object value) {
        if (value instanceof ConsString) {
            return value.toString();
        }
        if (value instanceof Number && !(value instanceof Integer)) {
            double d = ((Number) value).doubleValue();
            return d == (int) d ? (Object) (int) d : (Object) d;
        }
        if (value instanceof Function) {
            return new V8Function(v8, (Function) value);
        }
        if (value instanceof NativeArray) {
            return new V8Array(v8, (NativeArray) value);
        }
        if (value instanceof Scriptable) {
            return new V8Object(v8, (Scriptable) value);
        }
        // Undefined comes out as null here; J2V8 returns its Undefined object for it.
        return value instanceof String || value instanceof Boolean || value instanceof Integer ? value : null;
    }

    static Object toJs(Object value) {
        return value instanceof V8Object ? ((V8Object) value).object : value;
    }
}
