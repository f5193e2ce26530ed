// Stand-in for J2V8's Releasable (J2V8's JVM build loads on x86 only; this package runs the scripts in
// Rhino instead). Only the members the project calls.
package com.eclipsesource.v8;

public interface Releasable {
    void release();
}
