// Stand-in for com.google.android.play.core.review.ReviewInfo (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package com.google.android.play.core.review;

import android.app.PendingIntent;

public abstract class ReviewInfo {
    /** The review flow's confirmation intent. */
    public abstract PendingIntent a();
}
