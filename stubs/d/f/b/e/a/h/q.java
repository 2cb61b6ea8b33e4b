// Stand-in for Play Core's await latch listener under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.h;

import java.util.concurrent.CountDownLatch;

public final class q implements b {
    /** Opens when the task completes. */
    public final CountDownLatch a = new CountDownLatch(1);

    public q(Object unused) {
    }

    @Override
    public void b(Exception e) {
        a.countDown();
    }
}
