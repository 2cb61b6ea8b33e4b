// Stand-in for Play Core's review-flow remote request under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.f;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.play.core.review.ReviewInfo;

import d.f.b.e.a.h.m;

public final class e_2 implements Runnable {
    private final g_2 service;
    private final m<ReviewInfo> source;

    @SuppressWarnings("unchecked")
    public e_2(g_2 service, m<?> source, m<?> sameSource) {
        this.service = service;
        this.source = (m<ReviewInfo>) source;
    }

    /** The request succeeds with a review flow whose confirmation intent shows nothing (no store here). */
    @Override
    public void run() {
        final PendingIntent confirmation = PendingIntent.getActivity(service.context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        source.a.setResult(new ReviewInfo() {
            @Override
            public PendingIntent a() {
                return confirmation;
            }
        });
    }
}
