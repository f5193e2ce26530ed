// Stand-in for Play Core's OnCompleteListener (Play Core 1.x is not served): told when a Task has finished.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {

    void onComplete(Task<ResultT> task);
}
