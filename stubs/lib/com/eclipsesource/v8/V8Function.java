// Stand-in for J2V8's V8Function over Rhino: a script function Java can call. Only the members the project calls.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;

public class V8Function extends V8Object {

    V8Function(V8 v8, Function function) {
        super(v8, function);
    }

    /** Calls the function with receiver as `this` (the global object when null); returns its result as get() would. */
    public Object call(V8Object receiver, V8Array parameters) {
        Context cx = V8.enter();
        try {
            Object result = ((Function) object).call(cx, v8.object, receiver == null ? v8.object : receiver.object,
                    parameters == null ? new Object[0] : parameters.elements());
            return V8.toJava(v8, result);
        } finally {
            Context.exit();
        }
    }
}
