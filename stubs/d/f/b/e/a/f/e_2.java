// Stand-in for Play Core's review-flow remote request under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.f;

import d.f.b.e.a.h.m;

public final class e_2 implements Runnable {
    private final m<?> source;

    public e_2(g_2 service, m<?> source, m<?> sameSource) {
        this.source = source;
    }

    /** Without the Play Store's service the request fails. */
    @Override
    public void run() {
        source.a.c(new com.google.android.play.core.review.e_2());
    }
}
