// Stand-in for Play Core's OnFailureListener (Play Core 1.x is not served): told when a Task has failed.
package com.google.android.play.core.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
