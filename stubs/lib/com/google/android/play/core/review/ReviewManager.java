// Stand-in for Play Core's ReviewManager (Play Core 1.x is not served). The in-app review is the Play Store's own
// screen, which does not exist here: see ReviewManagerFactory.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {

    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
