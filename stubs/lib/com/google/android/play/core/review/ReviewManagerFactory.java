// Stand-in for Play Core's ReviewManagerFactory (Play Core 1.x is not served). A plain stand-in for the Play
// Store's review screen: a review flow can always be requested, and launching it finishes at once without showing
// anything, which the real flow is also allowed to do (it never tells whether the user reviewed).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Task.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Completes at once here; Play Core would show the review screen when its quota
                // allows.
                return Task.forResult(null);
            }
        };
    }
}
