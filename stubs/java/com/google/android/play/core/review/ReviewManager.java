/*
 * Stand-in for Google Play Core 1.x's ReviewManager (not served). There is no Play Store here:
 * the flow is granted and completes without showing anything, as the real one may.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<ReviewInfo>(true, new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        System.out.println("ReviewManager.launchReviewFlow: nothing shown");
        return new Task<Void>(true, null);
    }
}
