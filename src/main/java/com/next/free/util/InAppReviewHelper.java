/*
 * Starts the Play in-app review for the given activity: launch() asks for a review flow
 * asynchronously and launches it with the returned info only when that request succeeds, dropping
 * a failed request without notice.
 */
package com.next.free.util;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class InAppReviewHelper {

    private final Activity activity;

    public InAppReviewHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks Play for a review flow and launches it when one is given.
     */
    public void launch() {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }
}
