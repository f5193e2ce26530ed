// Stand-in for J2V8's V8Value over Rhino: a handle on a script value. Only the members the project calls.
package com.eclipsesource.v8;

public abstract class V8Value implements Releasable {

    /** J2V8 frees the native handle here; Rhino values are garbage collected, so there is nothing to free. */
    @Override
    public void release() {
    }
}
